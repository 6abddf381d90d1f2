/*
 * Lists the Hong Kong trade rows from a string array in a plain ListView. The two connect rows
 * open GgtTradeMenu with the row label as both "name_Mark" and "title", plus 0 or 1 to tell them
 * apart. Any other label does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.hk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.R;

/**
 * 港股 trade tab (argument "title": the trade header). Rows come from R.array.HKTradeMenu; a click is matched by its label.
 */
public class HKTradeMenu extends DelegateBaseFragment {
	private String[] items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// Kept in a field so the click listener can map a position back to its label.
		items = getResources().getStringArray(R.array.HKTradeMenu);
		listView.setAdapter(new MenuAdapter(getActivity(), items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItem(items[position]);
			}
		});
		return listView;
	}

	private void onItem(String name) {
		Bundle bundle = new Bundle();
		bundle.putString("name_Mark", name);
		// Labels are compared with the resource strings, so a row whose text matches neither is
		// ignored.
		if (name.equals(getString(R.string.HKTradeMenu_GGT))) { // 港股通
			bundle.putInt("", 0);
			bundle.putString("title", name);
			startActivity(GgtTradeMenu.class, bundle);
		} else if (name.equals(getString(R.string.HKTradeMenu_SGT))) { // 深港通
			bundle.putInt("", 1);
			bundle.putString("title", name);
			startActivity(GgtTradeMenu.class, bundle);
		}
	}
}

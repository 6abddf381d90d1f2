package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.R;

/**
 * 股票期权 trade tab. Rows come from R.array.StockOptionsMenu; a click is matched by its label.
 */
public class StockOptionsMenu extends DelegateBaseFragment {
	private String[] items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		items = getResources().getStringArray(R.array.StockOptionsMenu);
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
		if (name.equals(getString(R.string.StockOptionsMenu_ZQSD)) // 证券锁定
				|| name.equals(getString(R.string.StockOptionsMenu_ZQJS))) { // 证券解锁
			bundle.putString("category", name);
			startActivity(StockOptionsSecondVerify.class, bundle);
		} else if (name.equals(getString(R.string.StockOptionsMenu_XQ))) { // 行权
			startActivity(StockOptionsWarrant.class, bundle);
		}
	}
}

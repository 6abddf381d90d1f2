/*
 * Lists the other convertible bond functions and opens one per click, matching the label against
 * string resources. 配号 and 配售权益 open NewStockFragmentActivity with a function number in id_Mark
 * chosen by TradeHelper.accountType, and 中签 opens NewStockZqcx. The label is passed along as
 * name_Mark, and a label matching no string does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockZqcx;
import com.android.dazhihui.R;

/**
 * 可转债其他功能. Rows come from R.array.ConBondOtherMenu; a click is matched by its label.
 */
public class ConBondOtherMenu extends DelegateBaseFragment {
	private String[] items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		items = getResources().getStringArray(R.array.ConBondOtherMenu);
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
		if (name.equals(getString(R.string.ConBondOtherMenu_PHCX))) { // 配号查询
			// accountType 0 uses 11148, any other type uses 12510, the same pair NewStockPhcx
			// shows.
			bundle.putInt("id_Mark", TradeHelper.accountType == 0 ? 11148 : 12510);
			bundle.putInt("mark_type", 1);
			startActivity(NewStockFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.ConBondOtherMenu_ZQCX))) { // 中签查询
			// No id_Mark is set here, since NewStockZqcx always shows NewStockZqcxNew.
			startActivity(NewStockZqcx.class, bundle);
		} else if (name.equals(getString(R.string.ConBondOtherMenu_PSQYCX))) { // 配售权益查询
			// accountType 0 uses 12556, any other type uses 12558.
			bundle.putInt("id_Mark", TradeHelper.accountType == 0 ? 12556 : 12558);
			bundle.putInt("mark_type", 1);
			startActivity(NewStockFragmentActivity.class, bundle);
		}
	}
}

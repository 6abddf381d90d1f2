/*
 * Lists the fund trade actions and opens the screen for the chosen one. The list shows the strings
 * of ITEMS in order, and a click passes the resource id at that position to openItem. openItem
 * picks the target and its extras. Subscription and purchase open FundEntrust with screenId 0 or
 * 1, and account opening opens FundCompanyTable. The rest open FundFragmentActivity with a
 * function number in id_Mark and a page type in mark_type.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.fund.FundCompanyTable;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;

/**
 * 基金交易页: 认购、申购、赎回、分红设置、基金转换、当日/历史委托、基金开户
 */
public class FundTabFragment extends DelegateBaseFragment {
	/**
	 * This order sets the list order, and click positions map back to resources through this same
	 * array.
	 */
	private static final int[] ITEMS = {R.string.IFundMenu_RG, R.string.IFundMenu_SG, R.string.IFundMenu_SH,
			R.string.IFundMenu_FHSZ, R.string.IFundMenu_JJZH, R.string.IFundMenu_DRWT, R.string.IFundMenu_LSWT,
			R.string.IFundMenu_JJKH};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		String[] names = new String[ITEMS.length];
		for (int i = 0; i < ITEMS.length; i++) {
			names[i] = getString(ITEMS[i]);
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes ITEMS directly, since the adapter's names were built from
				// it in the same order.
				openItem(ITEMS[position]);
			}
		});
		return listView;
	}

	final void openItem(int item) {
		Bundle bundle = new Bundle();
		// Every target receives the item's text in name_Mark.
		bundle.putString("name_Mark", getString(item));
		if (item == R.string.IFundMenu_RG) {
			bundle.putInt("screenId", 0);
			startActivity(FundEntrust.class, bundle);
		} else if (item == R.string.IFundMenu_SG) {
			bundle.putInt("screenId", 1);
			startActivity(FundEntrust.class, bundle);
		} else if (item == R.string.IFundMenu_JJKH) {
			startActivity(FundCompanyTable.class, bundle);
		} else {
			// Redemption and fund conversion share function number 11906 and differ only by
			// mark_type, 3 versus 6.
			if (item == R.string.IFundMenu_SH) {
				bundle.putInt("id_Mark", 11906);
				bundle.putInt("mark_type", 3);
			} else if (item == R.string.IFundMenu_FHSZ) {
				bundle.putInt("id_Mark", 11926);
				bundle.putInt("mark_type", 5);
			} else if (item == R.string.IFundMenu_JJZH) {
				bundle.putInt("id_Mark", 11906);
				bundle.putInt("mark_type", 6);
			} else if (item == R.string.IFundMenu_DRWT) {
				bundle.putInt("id_Mark", 11908);
				bundle.putInt("mark_type", 1);
			} else {
				bundle.putInt("id_Mark", 11912);
				bundle.putInt("mark_type", 1);
			}
			startActivity(FundFragmentActivity.class, bundle);
		}
	}
}

/*
 * Builds the option trade tab as one list, with the R.array.StockOptionsEntrustMenu order rows
 * first and the R.array.StockOptionsMenu rows after them. The click listener routes by position:
 * rows in the order block go to onOrder, which derives its arguments from the index alone, and
 * later rows go to onItem, which matches the label against string resources. Both put the label in
 * name_Mark and start a screen.
 */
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
 * 股票期权 trade tab. Rows: the option orders of R.array.StockOptionsEntrustMenu (row i: open when
 * i < 3, else close; buy, sell, covered by i % 3), then R.array.StockOptionsMenu matched by label.
 */
public class StockOptionsMenu extends DelegateBaseFragment {
	private String[] items;
	/**
	 * Kept so the listener can tell order rows from the rest by position, since items puts them
	 * first.
	 */
	private String[] orders;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		orders = getResources().getStringArray(R.array.StockOptionsEntrustMenu);
		String[] others = getResources().getStringArray(R.array.StockOptionsMenu);
		items = new String[orders.length + others.length];
		System.arraycopy(orders, 0, items, 0, orders.length);
		System.arraycopy(others, 0, items, orders.length, others.length);
		listView.setAdapter(new MenuAdapter(getActivity(), items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows after the order block are matched by label, because their index shifts with
				// the length of the order array.
				if (position < orders.length) {
					onOrder(position);
				} else {
					onItem(items[position]);
				}
			}
		});
		return listView;
	}

	/** An option order page: closing ones list the positions (12580), covered opening the locked shares (12586). */
	private void onOrder(int position) {
		Bundle bundle = new Bundle();
		bundle.putString("name_Mark", orders[position]);
		// For example, position 4 gives postype 1 (close), type 1 (sell) and id_Mark 12580.
		bundle.putInt("postype", position / 3);
		bundle.putInt("type", position % 3);
		bundle.putInt("id_Mark", position == 2 ? 12586 : 12580);
		startActivity(StockOptionsEntrustActivity.class, bundle);
	}

	private void onItem(String name) {
		Bundle bundle = new Bundle();
		bundle.putString("name_Mark", name);
		if (name.equals(getString(R.string.StockOptionsMenu_ZQSD)) // 证券锁定
				|| name.equals(getString(R.string.StockOptionsMenu_ZQJS))) { // 证券解锁
			// The label itself goes in as "category", so one verify screen serves both lock and
			// unlock.
			bundle.putString("category", name);
			startActivity(StockOptionsSecondVerify.class, bundle);
		} else if (name.equals(getString(R.string.StockOptionsMenu_XQ))) { // 行权
			startActivity(StockOptionsWarrant.class, bundle);
		}
	}
}

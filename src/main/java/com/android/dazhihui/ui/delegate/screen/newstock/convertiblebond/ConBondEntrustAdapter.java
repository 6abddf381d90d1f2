/*
 * Backs a list of StockBatchEntrust rows, building each row fresh with a check box and one text
 * line. Toggling a check box writes into that row's entrust, then scans the whole list and reports
 * to checkAllListener whether every row is now checked. When stockCodes is set, it replaces the
 * shown code by position.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.StockBatchEntrust;

import java.util.List;

/**
 * Rows of the one-key convertible bond subscription: a check box, name, code, quantity and
 * price. stockCodes are the market codes of the rows (6203 of the submit reply); unchecking a row
 * or checking the last one tells checkAllListener whether all rows are checked.
 */
public class ConBondEntrustAdapter extends BaseAdapter {

	public interface CheckAllListener {
		void onCheckAllChanged(boolean isCheckAll);
	}

	public CheckAllListener checkAllListener;
	public String[] stockCodes;
	/**
	 * The list is held, not copied, so check changes write into the caller's items.
	 */
	private final List<StockBatchEntrust> list;
	private final Context context;

	public ConBondEntrustAdapter(List<StockBatchEntrust> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StockBatchEntrust entrust = list.get(position);
		// convertView is not reused: each call builds a new row and listener, so a recycled view
		// can never toggle another row's entrust.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		CheckBox check = new CheckBox(context);
		// The state is set before the listener is attached, so filling the row does not call
		// checkAllListener.
		check.setChecked(entrust.ischecked());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				entrust.setIschecked(isChecked);
				if (checkAllListener != null) {
					// all starts true and ANDs each row. For example, three rows with one
					// unchecked give false, and checking that row gives true.
					boolean all = true;
					for (StockBatchEntrust item : list) {
						all &= item.ischecked();
					}
					checkAllListener.onCheckAllChanged(all);
				}
			}
		});
		row.addView(check);
		TextView text = new TextView(context);
		// stockCodes is matched by position, and a null or shorter array falls back to the
		// entrust's own code. For example, 5 rows with 3 codes show getCode for rows 3 and 4.
		String market = stockCodes != null && position < stockCodes.length ? stockCodes[position] : entrust.getCode();
		text.setText(entrust.getName() + "  " + market + "  " + entrust.getNum() + "  " + entrust.getPrice());
		row.addView(text);
		return row;
	}
}

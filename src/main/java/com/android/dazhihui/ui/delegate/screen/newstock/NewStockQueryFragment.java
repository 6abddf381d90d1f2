package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

/**
 * Query list for the function number in the "category" argument (配号, 认购信息, robot details,
 * and the plain query pages of the other trade areas): the base table, loaded when shown.
 */
public class NewStockQueryFragment extends TradeTableBaseFragment {

	@Override
	public void initViews() {
	}

	@Override
	public void onRowClicked(TableLayoutGroup.RowData row, int position, String[] headerNames, String[] columnIds) {
	}

	@Override
	public void onVisibleLoad() {
		refresh();
	}
}

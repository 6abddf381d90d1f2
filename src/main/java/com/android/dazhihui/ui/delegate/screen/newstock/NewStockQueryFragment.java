package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrEntrustBczy;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;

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
		// Opened to pick (gotoFlag, XWR 补充质押's 选择协议): the contract picked fills its form when it shows again.
		if (getArguments() != null && getArguments().getBoolean("gotoFlag")) {
			Hashtable<String, String> data = getmTradeData(position);
			XwrEntrustBczy.protocolno = data.get("1771");
			XwrEntrustBczy.contractno = data.get("1800");
			XwrEntrustBczy.receive_account = data.get("1021");
			getActivity().finish();
		}
	}

	@Override
	public void onVisibleLoad() {
		refresh();
	}

	@Override
	public void show() {
		super.show();
		// The robot's 埋单明细 tab is made before it is shown (NewRobotTabActivity's pager): it loads when shown.
		if (tableLayout != null && category == 18006) {
			refresh();
		}
	}
}

package com.android.dazhihui.ui.delegate.screen.vote;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/**
 * 股东大会选择: the meetings open for network voting (12880); a meeting opens its vote codes
 * (VoteCodeChoiceNew with "num", the meeting number 6075).
 */
public class VoteShareholderMeetingChioceScreen extends TradeRowListActivity {

	@Override
	protected String getTitleText() {
		return "选择股东大会";
	}

	@Override
	protected TradeResult buildQuery() {
		return TradeHelper.newRequest("12880").put("2315", "0");
	}

	@Override
	protected String rowText(TradeResult result, int row) {
		return value(result, row, "6075") + " " + value(result, row, "1037");
	}

	@Override
	protected void onRowClick(TradeResult result, int row) {
		Bundle bundle = new Bundle();
		bundle.putString("num", value(result, row, "6075"));
		startActivity(VoteCodeChoiceNew.class, bundle);
	}
}

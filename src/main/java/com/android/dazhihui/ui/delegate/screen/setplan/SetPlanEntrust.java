/*
 * Sends the 12850 order with the product code in 1090, the amount or shares in 1093, the order
 * kind in 1026 and a fixed 2315 of "2".
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.fund.ProductEntrustActivity;

/**
 * 集合理财委托 (12850): screenId 20481 认购, 20482 申购, 20483 赎回.
 */
public class SetPlanEntrust extends ProductEntrustActivity {

	@Override
	protected String getTitleText() {
		String name = extras.getString("name_Mark");
		return name != null ? name : "集合理财委托";
	}

	@Override
	protected String getAmountLabel() {
		return "金额/份额";
	}

	@Override
	protected TradeResult buildRequest(String code, String amount) {
		// Same scheme as OtcEntrust with base 20480: for example, 20483 gives "3".
		int type = extras.getInt("screenId") - 20480;
		return TradeHelper.newRequest("12850").put("1090", code).put("1093", amount).put("1026", String.valueOf(type)).put("2315", "2");
	}
}

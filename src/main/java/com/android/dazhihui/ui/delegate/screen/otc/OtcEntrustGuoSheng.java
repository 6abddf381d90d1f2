/*
 * Sends the same fields as OtcEntrust, but with the fixed function 12712 and the order kind
 * counted from 16388.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.fund.ProductEntrustActivity;

/**
 * 柜台产品预约委托 (12712): screenId 16389 预约认购, 16390 预约申购, 16391 预约赎回.
 */
public class OtcEntrustGuoSheng extends ProductEntrustActivity {

	@Override
	protected String getTitleText() {
		String name = extras.getString("name_Mark");
		return name != null ? name : "柜台产品预约委托";
	}

	@Override
	protected String getAmountLabel() {
		return "金额/份额";
	}

	@Override
	protected TradeResult buildRequest(String code, String amount) {
		// For example, 16391 gives 1026 "3". A missing screenId reads as 0 and gives -16388.
		int type = extras.getInt("screenId") - 16388;
		return TradeHelper.newRequest("12712").put("1090", code).put("1093", amount).put("1026", String.valueOf(type));
	}
}

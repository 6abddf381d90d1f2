/*
 * Sends an OTC product order: the function from getFunction, the product code in 1090, the amount
 * or shares in 1093, and the order kind in 1026 derived from screenId. A subclass can change the
 * function by overriding getFunction.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.fund.ProductEntrustActivity;

/**
 * 柜台产品委托 (12694): screenId 16385 认购, 16386 申购, 16387 赎回.
 */
public class OtcEntrust extends ProductEntrustActivity {

	@Override
	protected String getTitleText() {
		String name = extras.getString("name_Mark");
		return name != null ? name : "柜台产品委托";
	}

	@Override
	protected String getAmountLabel() {
		return "金额/份额";
	}

	@Override
	protected TradeResult buildRequest(String code, String amount) {
		// For example, screenId 16386 gives 1026 "2". A missing screenId reads as 0 and gives
		// -16384.
		int type = extras.getInt("screenId") - 16384;
		return TradeHelper.newRequest(getFunction()).put("1090", code).put("1093", amount).put("1026", String.valueOf(type));
	}

	protected String getFunction() {
		return "12694";
	}
}

package com.android.dazhihui.ui.delegate.screen.tianfufund;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.fund.ProductEntrustActivity;

/**
 * 货币基金委托 (12340): mark_id 0 申购, 1 赎回.
 */
public class TianfuFundEntrust extends ProductEntrustActivity {

	@Override
	protected String getTitleText() {
		String name = extras.getString("mark_name");
		return name != null ? name : "货币基金";
	}

	@Override
	protected String getAmountLabel() {
		return "金额/份额";
	}

	@Override
	protected TradeResult buildRequest(String code, String amount) {
		String type = extras.getInt("mark_id") == 1 ? "3" : "2";
		return TradeHelper.newRequest("12340").put("1090", code).put("1093", amount).put("1026", type);
	}
}

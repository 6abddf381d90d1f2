package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.fund.ProductEntrustActivity;

/**
 * 要约收购申报 (11116): screenId 0 预受要约, 1 解除预受要约.
 */
public class TenderOfferEntrust extends ProductEntrustActivity {

	@Override
	protected String getTitleText() {
		return extras.getInt("screenId") == 0 ? "预受要约" : "解除预受要约";
	}

	@Override
	protected String getAmountLabel() {
		return "数量";
	}

	@Override
	protected boolean needsAccount() {
		return true;
	}

	@Override
	protected TradeResult buildRequest(String code, String amount) {
		String[] account = getAccount();
		return TradeHelper.newRequest("11116").put("1021", account[0]).put("1019", account[1]).put("1003", "0").put("1036", code).put("1041", "").put("1029", "1").put("1040", amount)
				.put("1026", String.valueOf(extras.getInt("screenId")));
	}
}

/*
 * Builds the 11116 order from the code and amount of the base entrust screen and the shareholder
 * account from getAccount.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.fund.ProductEntrustActivity;

/**
 * 报价回购委托 (11116): the product code and the amount, from the selected shareholder account.
 */
public class OfferRepurchaseEntrust extends ProductEntrustActivity {

	@Override
	protected String getTitleText() {
		return "报价回购";
	}

	@Override
	protected String getAmountLabel() {
		return "金额";
	}

	@Override
	protected boolean needsAccount() {
		return true;
	}

	@Override
	protected TradeResult buildRequest(String code, String amount) {
		String[] account = getAccount();
		// 1026 is "1", as in TransactionLending's 11116 order. Unlike that order, no rate and no
		// 1003 or 1029 field is sent.
		return TradeHelper.newRequest("11116").put("1021", account[0]).put("1019", account[1]).put("1036", code).put("1040", amount).put("1026", "1");
	}
}

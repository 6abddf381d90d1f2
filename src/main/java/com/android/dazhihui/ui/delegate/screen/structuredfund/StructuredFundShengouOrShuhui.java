package com.android.dazhihui.ui.delegate.screen.structuredfund;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.fund.ProductEntrustActivity;

/**
 * 分级基金场内申购/赎回 (12896): "tag" shengou or shuhui, "scode" presets the fund code.
 */
public class StructuredFundShengouOrShuhui extends ProductEntrustActivity {

	private boolean isPurchase() {
		return "shengou".equals(extras.getString("tag"));
	}

	@Override
	protected String getTitleText() {
		return isPurchase() ? "场内申购" : "场内赎回";
	}

	@Override
	protected String getAmountLabel() {
		return isPurchase() ? "申购金额" : "赎回份额";
	}

	@Override
	protected boolean needsAccount() {
		return true;
	}

	@Override
	protected TradeResult buildRequest(String code, String amount) {
		String[] account = getAccount();
		return TradeHelper.newRequest("12896").put("1026", isPurchase() ? "2" : "3").put("1021", account[0])
				.put("1019", account[1]).put("1036", code).put("1040", amount);
	}
}

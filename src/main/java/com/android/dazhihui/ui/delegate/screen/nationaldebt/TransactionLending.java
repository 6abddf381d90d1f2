/*
 * Fills a repo lending order from the code and quantity of the base entrust screen, the annual
 * rate typed in priceEdit and the shareholder account from getAccount. Both needsAccount and
 * needsPrice return true, so the account and the price field are both read here.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.text.TextUtils;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.fund.ProductEntrustActivity;

/**
 * 国债逆回购借出: a sell order (11116, 1026 "1") of a repo code at the entered rate.
 */
public class TransactionLending extends ProductEntrustActivity {

	@Override
	protected String getTitleText() {
		return "借出交易";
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
	protected boolean needsPrice() {
		return true;
	}

	@Override
	protected TradeResult buildRequest(String code, String amount) {
		// The rate is trimmed and sent as typed in 1041. A blank rate prompts the user and returns
		// null instead of a request.
		String rate = priceEdit.getText().toString().trim();
		if (TextUtils.isEmpty(rate)) {
			promptTrade("请输入年化利率");
			return null;
		}
		// account[0] goes to 1021 and account[1] to 1019, the same pairing OfferRepurchaseEntrust
		// uses for its 11116 order.
		String[] account = getAccount();
		return TradeHelper.newRequest("11116").put("1026", "1").put("1021", account[0]).put("1019", account[1])
				.put("1003", "0").put("1036", code).put("1041", rate).put("1029", "1").put("1040", amount);
	}
}

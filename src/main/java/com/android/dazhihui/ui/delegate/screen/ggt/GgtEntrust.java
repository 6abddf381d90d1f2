/*
 * 港股通 order. It asks for an account, a price and a quantity through ProductEntrustActivity, then
 * builds a 12650 request. 1026 carries "type", and the market is corrected by
 * GgtTradeMenu.checkSgtData.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.text.TextUtils;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.fund.ProductEntrustActivity;

/**
 * 港股通/深港通委托 (12650): "type" 0 买入, 1 卖出; "codes" and "saccount" preset the stock and
 * the account; the menu's market kind (1 深港通) sets the market as GgtTradeMenu.checkSgtData does.
 */
public class GgtEntrust extends ProductEntrustActivity {

	@Override
	protected String getTitleText() {
		// A missing "type" reads as 0, so the title is 买入.
		return extras.getInt("type") == 0 ? "买入" : "卖出";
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
		String[] account = getAccount();
		// A non-empty preset replaces only the account number (1019); the market (1021) still
		// comes from the selected row.
		String preset = extras.getString("saccount");
		String price = priceEdit.getText().toString().trim();
		// A missing price prompts and returns null, so nothing is sent.
		if (TextUtils.isEmpty(price)) {
			promptTrade("请输入价格");
			return null;
		}
		TradeResult request = TradeHelper.newRequest("12650").put("1021", account[0])
				.put("1019", TextUtils.isEmpty(preset) ? account[1] : preset).put("1036", code)
				.put("1041", price).put("1040", amount).put("1026", String.valueOf(extras.getInt("type")));
		// Type 1 forces market 21. Otherwise an empty market becomes 17; for example, no accounts
		// gives "" and then 17.
		GgtTradeMenu.checkSgtData(extras.getInt(""), request);
		return request;
	}
}

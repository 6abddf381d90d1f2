package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/**
 * 开放式基金委托 (11900): screenId 0 认购, 1 申购, 2 赎回.
 */
public class FundEntrust extends ProductEntrustActivity {
	/** 1 when the last entrust went through; FundFragmentActivity closes on it. */
	public static int state = 0;
	/** Set to 1 when the commitment letter screen returns here. */
	public static int returnFlag = 0;
	/** Set to 1 when the risk questionnaire returns here. */
	public static int backFlag = 0;

	private int screenId() {
		return extras.getInt("screenId", 0);
	}

	@Override
	protected String getTitleText() {
		switch (screenId()) {
		case 0:
			return "基金认购";
		case 1:
			return "基金申购";
		default:
			return "基金赎回";
		}
	}

	@Override
	protected String getAmountLabel() {
		return screenId() == 2 ? "赎回份额" : "金额";
	}

	@Override
	protected TradeResult buildRequest(String code, String amount) {
		String[] types = {"1", "2", "3"};
		state = 0;
		return TradeHelper.newRequest("11900").put("1090", code).put("1093", amount)
				.put("1026", types[Math.min(Math.max(screenId(), 0), 2)]);
	}

	@Override
	protected void onEntrustDone() {
		state = 1;
	}
}

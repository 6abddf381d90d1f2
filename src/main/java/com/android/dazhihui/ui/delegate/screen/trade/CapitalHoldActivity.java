package com.android.dazhihui.ui.delegate.screen.trade;

/**
 * 持仓: 持仓查询页
 */
public class CapitalHoldActivity extends TradeQueryFragment {
	/** 持仓查询的功能号 */
	public static final String FUNCTION = "11146";

	@Override
	public void initCategory() {
		super.initCategory();
		category = Integer.parseInt(FUNCTION);
	}

	/** 重新查持仓 */
	public final void requestData(boolean showLoading) {
		refresh();
	}
}

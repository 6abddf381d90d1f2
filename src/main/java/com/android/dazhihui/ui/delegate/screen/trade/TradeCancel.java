package com.android.dazhihui.ui.delegate.screen.trade;

/**
 * 撤单: 可撤委托查询页(11132), 点一行确认后撤单(11114)
 */
public class TradeCancel extends TradeQueryFragment {

	@Override
	public void initCategory() {
		super.initCategory();
		category = 11132;
	}

	/** 重新查可撤委托 */
	public final void doRefresh() {
		refresh();
	}
}

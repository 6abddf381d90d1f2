package com.android.dazhihui.ui.delegate.screen.newstock;

/**
 * Told when the IPO robot notice (18016) has been read.
 */
public interface NewStockListener {
	void onRobotAction(NoticeRequester.NoticeInfo info);
}

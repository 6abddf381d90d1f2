package com.android.dazhihui.ui.screen.stock;

/**
 * Told when a stock page is shown, hidden or destroyed.
 */
public interface StockPageListener {
	void shown();

	void hidden();

	void destroyed();
}

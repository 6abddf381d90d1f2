package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

/**
 * A market list page of the 行情 mode of the own-stock money screen.
 */
public class StockSecondFragment extends MarketListScreenFragment {

	public static StockSecondFragment newInstance(Bundle arguments) {
		return withArguments(new StockSecondFragment(), arguments);
	}
}

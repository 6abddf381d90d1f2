/*
 * Lists the single 港股 market, and with one market no tabs are shown.
 */
package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * 港股 page.
 */
public class MarketHKFragment extends MarketBaseFragment {

	@Override
	protected MarketVo[] getMarkets() {
		return marketsByName("港股");
	}
}

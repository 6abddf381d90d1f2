/*
 * Lists the single 美股 market, and one market means no tab row is drawn.
 */
package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * 美股 page.
 */
public class MarketUSFragment extends MarketBaseFragment {

	@Override
	protected MarketVo[] getMarkets() {
		return marketsByName("美股");
	}
}

/*
 * Lists the single 股指 market, so no tab row appears above its table.
 */
package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * 指数 page: the stock indexes.
 */
public class MarketIndexFragment extends MarketBaseFragment {

	@Override
	protected MarketVo[] getMarkets() {
		return marketsByName("股指");
	}
}

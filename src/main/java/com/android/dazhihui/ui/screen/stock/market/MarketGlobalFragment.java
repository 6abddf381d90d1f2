/*
 * Shows the single market 全球指数, so the base page draws no tab row.
 */
package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * 全球 page: the world indexes.
 */
public class MarketGlobalFragment extends MarketBaseFragment {

	@Override
	protected MarketVo[] getMarkets() {
		return marketsByName("全球指数");
	}
}

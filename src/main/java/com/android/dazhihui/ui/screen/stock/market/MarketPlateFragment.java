package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * 板块 page: the plate lists; a plate row opens its stocks.
 */
public class MarketPlateFragment extends MarketBaseFragment {

	@Override
	protected MarketVo[] getMarkets() {
		return marketsByName("行业板块", "概念板块", "地区板块");
	}
}

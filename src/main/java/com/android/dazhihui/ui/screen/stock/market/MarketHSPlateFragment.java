package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * 综合 page: 沪深A股 and the industry and concept plates.
 */
public class MarketHSPlateFragment extends MarketBaseFragment {

	@Override
	protected MarketVo[] getMarkets() {
		return marketsByName("沪深A股", "行业板块", "概念板块");
	}
}

/*
 * Lists five A-share markets as tabs; the first, 沪深A股, stays selected until another tab is tapped.
 */
package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * 沪深 page: the A-share markets.
 */
public class MarketHSFragment extends MarketBaseFragment {

	@Override
	protected MarketVo[] getMarkets() {
		return marketsByName("沪深A股", "上证A股", "深证A股", "创业板", "中小板");
	}
}

package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketManager;

/**
 * 决策 screen of the market tab: the industry plates ranked by change, each opening its stocks.
 */
public class DecisionScreen extends MarketListScreenActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		if (!getIntent().hasExtra("market_vo")) {
			getIntent().putExtra("market_vo", MarketManager.get().getMarketVoByName("行业板块"));
		}
		super.init(savedInstanceState);
	}
}

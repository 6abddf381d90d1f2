/*
 * Passes menu_type 1 to MarketHLTHQFragment through arguments set in the no-argument constructor.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

/**
 * CDR联动 标签页: CDR 及其关联证券(MarketHLTHQFragment 单列表)。
 */
public class MarketCDRLinkFragment extends MarketHLTHQFragment {

	public MarketCDRLinkFragment() {
		Bundle bundle = new Bundle();
		bundle.putInt("menu_type", 1);
		setArguments(bundle);
	}
}

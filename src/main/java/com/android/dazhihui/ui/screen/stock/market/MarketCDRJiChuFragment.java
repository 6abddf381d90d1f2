/*
 * Passes menu_type 3 to MarketHLTFragment through arguments set in the no-argument constructor.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

/**
 * 基础券 标签页: 沪市股与伦敦股(MarketHLTFragment 菜单 3)。
 */
public class MarketCDRJiChuFragment extends MarketHLTFragment {

	public MarketCDRJiChuFragment() {
		Bundle bundle = new Bundle();
		bundle.putInt("menu_type", 3);
		setArguments(bundle);
	}
}

package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

/**
 * CDR 标签页: 沪伦通 CDR 列表(MarketHLTFragment 菜单 0)。
 */
public class MarketCDRSubFragment extends MarketHLTFragment {

	public MarketCDRSubFragment() {
		Bundle bundle = new Bundle();
		bundle.putInt("menu_type", 0);
		setArguments(bundle);
	}
}

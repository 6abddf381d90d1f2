package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.R;

/**
 * 股转系统菜单. Rows come from R.array.ThreeTradeMenu; a click is matched by its label.
 */
public class ThreeTradeMenu extends TradeMenuScreen {
	@Override
	protected int menuArray() {
		return R.array.ThreeTradeMenu;
	}

	@Override
	protected String menuTitle() {
		return getString(R.string.TradeMenu_ThreeTrade);
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		if (name.equals(getString(R.string.ThreeTradeMenu_MR))) { // 买入
			bundle.putInt("screenId", 0);
			bundle.putInt("mark_type", 1);
			bundle.putInt("category", 11146); // the holdings list under the order form
			startActivity(ThreeTradeFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.ThreeTradeMenu_MC))) { // 卖出
			bundle.putInt("screenId", 1);
			bundle.putInt("mark_type", 1);
			bundle.putInt("category", 11146); // the holdings list under the order form
			startActivity(ThreeTradeFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.ThreeTradeMenu_HBMR))) { // 互报成交买入 (screen 8 buys, 9 sells)
			bundle.putInt("screenId", 8);
			bundle.putString("name", name);
			startActivity(OrderWithEachOtherEntrustNew.class, bundle);
		} else if (name.equals(getString(R.string.ThreeTradeMenu_HBMC))) { // 互报成交卖出
			bundle.putInt("screenId", 9);
			bundle.putString("name", name);
			startActivity(OrderWithEachOtherEntrustNew.class, bundle);
		}
	}
}

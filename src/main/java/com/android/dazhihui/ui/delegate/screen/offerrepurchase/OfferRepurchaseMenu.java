/*
 * Only the 委托 label leads anywhere: it opens OfferRepurchaseEntrust with the bundle handed in, and
 * every other row is ignored. The title is the TradeMenu_OfferRepurchase string.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.R;

/**
 * 报价回购菜单. Rows come from R.array.OfferRepurchaseMenu; a click is matched by its label.
 */
public class OfferRepurchaseMenu extends TradeMenuScreen {
	@Override
	protected int menuArray() {
		return R.array.OfferRepurchaseMenu;
	}

	@Override
	protected String menuTitle() {
		return getString(R.string.TradeMenu_OfferRepurchase);
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		if (name.equals(getString(R.string.OfferRepurchaseMenu_WT))) { // 报价回购委托
			startActivity(OfferRepurchaseEntrust.class, bundle);
		}
	}
}

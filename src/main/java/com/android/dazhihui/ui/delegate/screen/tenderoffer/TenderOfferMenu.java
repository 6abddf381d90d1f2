package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.R;

/**
 * 要约收购菜单. Rows come from R.array.TenderOfferMenu; a click is matched by its label.
 */
public class TenderOfferMenu extends TradeMenuScreen {
	@Override
	protected int menuArray() {
		return R.array.TenderOfferMenu;
	}

	@Override
	protected String menuTitle() {
		return getString(R.string.TradeMenu_TenderOffer);
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		if (name.equals(getString(R.string.TenderOfferMenu_YSYY))) { // 预受要约
			bundle.putInt("screenId", 0);
			startActivity(TenderOfferEntrust.class, bundle);
		} else if (name.equals(getString(R.string.TenderOfferMenu_JCYS))) { // 解除预受要约
			bundle.putInt("screenId", 1);
			startActivity(TenderOfferEntrust.class, bundle);
		}
	}
}

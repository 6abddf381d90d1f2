/*
 * Dispatches the bond business menu. The clicked row's label, stripped of its number, is compared
 * with four string resources, and the matching screen is opened. The position is ignored, so
 * reordering the array is harmless, and an unmatched label opens nothing.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.ui.delegate.screen.agreedrepurchase.AgreedRepurchaseMenu;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtMain;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseMenu;
import com.android.dazhihui.R;

/**
 * 债券业务菜单. Rows come from R.array.BondBusinessMenu; a click is matched by its label.
 */
public class BondBusinessMenu extends TradeMenuScreen {
	@Override
	protected int menuArray() {
		return R.array.BondBusinessMenu;
	}

	@Override
	protected String menuTitle() {
		return getString(R.string.TradeMenu_BondBusiness);
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		if (name.equals(getString(R.string.BondBusinessMenu_GZNHG))) { // 国债逆回购
			// Only this branch and the convertible bond branch pass the bundle on, so only their
			// targets receive name_Mark.
			startActivity(NationalDebtMain.class, bundle);
		} else if (name.equals(getString(R.string.BondBusinessMenu_KZZSG))) { // 可转债申购
			// mark_type 4661, along with name_Mark, is what NewStockFragmentActivity receives for
			// this row. The other rows send no such number.
			bundle.putInt("mark_type", 4661);
			startActivity(NewStockFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.BondBusinessMenu_XYHG))) { // 协议回购
			startActivity(AgreedRepurchaseMenu.class);
		} else if (name.equals(getString(R.string.BondBusinessMenu_BJHG))) { // 报价回购
			startActivity(OfferRepurchaseMenu.class);
		}
	}
}

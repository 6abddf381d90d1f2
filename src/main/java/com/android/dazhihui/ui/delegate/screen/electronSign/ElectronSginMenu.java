/*
 * Dispatches the e-sign menu by label to CashBaoQuirys. Both rows open that same screen and differ
 * only in the id_Mark function number and the str1026 value they add to the bundle.
 */
package com.android.dazhihui.ui.delegate.screen.electronSign;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.R;

/**
 * 电子签名菜单. Rows come from R.array.ElectronSginMenu; a click is matched by its label.
 */
public class ElectronSginMenu extends TradeMenuScreen {
	@Override
	protected int menuArray() {
		return R.array.ElectronSginMenu;
	}

	@Override
	protected String menuTitle() {
		return getString(R.string.TradeMenu_ElectronSign);
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		if (name.equals(getString(R.string.ElectronSginMenu_DZQMHDS))) { // 电子签名约定书
			bundle.putInt("id_Mark", 12376);
			bundle.putString("str1026", "0");
			startActivity(CashBaoQuirys.class, bundle);
		} else if (name.equals(getString(R.string.ElectronSginMenu_GNDZQYCX))) { // 电子签约查询
			bundle.putInt("id_Mark", 12382);
			// This is the same pair that ElectronContractMenu's GNDZQYCX row sends: 12382 with
			// str1026 "5".
			bundle.putString("str1026", "5");
			startActivity(CashBaoQuirys.class, bundle);
		}
	}
}

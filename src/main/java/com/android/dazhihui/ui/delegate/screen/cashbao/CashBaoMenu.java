/*
 * Dispatches the cash-bao menu by label. Most rows put a function number in id_Mark, and the
 * CashBaoHandler rows sometimes add a second one in query_Mark. Several rows share one target
 * screen, so the numbers in the bundle are what tell them apart.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.R;

/**
 * 现金宝菜单. Rows come from R.array.CashBaoMenu; a click is matched by its label.
 */
public class CashBaoMenu extends TradeMenuScreen {
	@Override
	protected int menuArray() {
		return R.array.CashBaoMenu;
	}

	@Override
	protected String menuTitle() {
		return getString(R.string.TradeMenu_CashBao);
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		if (name.equals(getString(R.string.CashBaoMenu_XJBZTWH))) {
			// Two numbers go to CashBaoHandler here: 12296 in id_Mark and 12294 in query_Mark. The
			// next row sends the pair 12312 and 12318 to the same screen.
			bundle.putInt("id_Mark", 12296);
			bundle.putInt("query_Mark", 12294);
			startActivity(CashBaoHandler.class, bundle);
		} else if (name.equals(getString(R.string.CashBaoMenu_YYQK))) {
			bundle.putInt("id_Mark", 12312);
			bundle.putInt("query_Mark", 12318);
			startActivity(CashBaoHandler.class, bundle);
		} else if (name.equals(getString(R.string.CashBaoMenu_KSQX))) {
			startActivity(CashBaoQuickCash.class, bundle);
		} else if (name.equals(getString(R.string.CashBaoMenu_YYQKCX))) {
			bundle.putInt("id_Mark", 12314);
			startActivity(CashBaoQuirys.class, bundle);
		} else if (name.equals(getString(R.string.CashBaoMenu_DZQMHDS))) {
			// This row and the JHZCGLJHDZHT row both open CashBaoQuirys with 12376. Only this one
			// adds str1026 "0", which is the only difference between them.
			bundle.putInt("id_Mark", 12376);
			bundle.putString("str1026", "0");
			startActivity(CashBaoQuirys.class, bundle);
		} else if (name.equals(getString(R.string.CashBaoMenu_YJQY))) {
			// Quick cash and one-key sign pass no function number, only the name_Mark already in
			// the bundle.
			startActivity(CashBaoOneKeySignActivity.class, bundle);
		} else if (name.equals(getString(R.string.CashBaoMenu_JHZCGLJHDZHT))) { // its agreements' e-sign
			bundle.putInt("id_Mark", 12376);
			startActivity(CashBaoQuirys.class, bundle);
		} else if (name.equals(getString(R.string.CashBaoMenu_XJBJY))) { // purchase (22030) of a product
			bundle.putInt("id_Mark", 22030);
			startActivity(CashBaoHandler.class, bundle);
		} else if (name.equals(getString(R.string.CashBaoMenu_ZJBLGDSZ))) { // as FundNavigator's 32001
			bundle.putInt("id_Mark", 12308);
			startActivity(CashBaoHandler.class, bundle);
		}
	}
}

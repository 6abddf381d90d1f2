package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;

/**
 * 国债逆回购交易品种. Rows are the repo codes below; a click is matched by its label.
 */
public class NationalDebtTradingVariety extends TradeMenuScreen {
	/** Exchange repo codes: Shanghai 2040xx, Shenzhen 1318xx. */
	private static final String[] VARIETIES = {"204001 GC001", "204002 GC002", "204003 GC003", "204004 GC004",
			"204007 GC007", "204014 GC014", "204028 GC028", "204091 GC091", "204182 GC182", "131810 R-001",
			"131811 R-002", "131800 R-003", "131809 R-004", "131801 R-007", "131802 R-014", "131803 R-028",
			"131805 R-091", "131806 R-182"};

	@Override
	protected int menuArray() {
		return 0;
	}

	@Override
	protected String[] menuItems() {
		return VARIETIES.clone();
	}

	@Override
	protected String menuTitle() {
		return "交易品种";
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		// Each row is "code name"; the code opens the lending screen.
		bundle.putString("scode", name.split(" ")[0]);
		startActivity(TransactionLending.class, bundle);
	}
}

package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

/**
 * A market list page with the money flow of each stock (KEY_TYPE TYPE_STOCK) or plate.
 */
public class ZiJinSecondFragment extends MarketListScreenFragment {

	public static final String KEY_TYPE = "zijin_type";
	public static final int TYPE_STOCK = 0;
	public static final int TYPE_PLATE = 1;

	public static ZiJinSecondFragment newInstance(Bundle arguments) {
		return withArguments(new ZiJinSecondFragment(), arguments);
	}

	@Override
	protected int getExtraFields() {
		return FIELD_MONEY;
	}
}

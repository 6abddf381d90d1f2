package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

/**
 * A market list page with the DDE values of each stock.
 */
public class DDESecondFragment extends MarketListScreenFragment {

	public static DDESecondFragment newInstance(Bundle arguments) {
		return withArguments(new DDESecondFragment(), arguments);
	}

	@Override
	protected int getExtraFields() {
		return FIELD_DDE;
	}
}

/*
 * Supplies the market list base with its markets and plate code from the arguments. This is the
 * given MarketVo, or 沪深A股 when there is none, and the plate code, or an empty string when there is
 * none.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;

/**
 * The stock list of one market ("market_vo") or of one plate ("code").
 */
public class MarketListScreenFragment extends MarketBaseFragment {

	public static MarketListScreenFragment newInstance(Bundle arguments) {
		return withArguments(new MarketListScreenFragment(), arguments);
	}

	/**
	 * Generic, so that subclasses such as DDESecondFragment get their own type back from the
	 * shared argument setup.
	 */
	protected static <T extends MarketListScreenFragment> T withArguments(T fragment, Bundle arguments) {
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected MarketVo[] getMarkets() {
		Bundle args = getArguments();
		MarketVo vo = args == null ? null : (MarketVo) args.getParcelable("market_vo");
		if (vo == null) {
			return marketsByName("沪深A股");
		}
		return new MarketVo[] { vo };
	}

	@Override
	protected String getPlateCode() {
		Bundle args = getArguments();
		String code = args == null ? null : args.getString("code");
		return code == null ? "" : code;
	}
}

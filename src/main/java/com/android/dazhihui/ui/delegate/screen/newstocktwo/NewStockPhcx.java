/*
 * Shows the allotment number list in a NewStockQueryFragment built with fresh arguments, so launch
 * extras do not reach it. category is 11148 for accountType 0 and 12510 for any other, as in
 * ConBondOtherMenu's 配号 row.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 配号查询: the allotment number list (11148, margin accounts 12510).
 */
public class NewStockPhcx extends TradeBaseFragmentActivity {

	@Override
	public final BaseFragment createFragment(int type) {
		Bundle args = new Bundle();
		args.putInt("type", 8192);
		args.putInt("category", TradeHelper.accountType == 0 ? 11148 : 12510);
		BaseFragment fragment = new NewStockQueryFragment();
		fragment.setArguments(args);
		return fragment;
	}
}

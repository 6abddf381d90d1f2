package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * An option order page (StockOptionsEntrustFragment) under a header: the extras "postype" (0 open,
 * 1 close), "type" (0 buy, 1 sell, 2 covered) and "id_Mark" (its table's function) become its
 * arguments.
 */
public class StockOptionsEntrustActivity extends TradeBaseFragmentActivity {

	@Override
	public final BaseFragment createFragment(int page) {
		Bundle args = new Bundle(extras);
		args.putInt("category", category);
		BaseFragment fragment = new StockOptionsEntrustFragment();
		fragment.setArguments(args);
		return fragment;
	}
}

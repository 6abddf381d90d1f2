package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Fund query list for the function number in "category" (12912 entrusts, 12914 deals, 12920
 * history deals).
 */
public class StructuredFundQuery extends TradeBaseFragmentActivity {

	@Override
	public final BaseFragment createFragment(int type) {
		Bundle extras = getIntent().getExtras();
		Bundle args = new Bundle();
		args.putInt("category", extras != null ? extras.getInt("category", 0) : 0);
		BaseFragment fragment = new NewStockQueryFragment();
		fragment.setArguments(args);
		return fragment;
	}
}

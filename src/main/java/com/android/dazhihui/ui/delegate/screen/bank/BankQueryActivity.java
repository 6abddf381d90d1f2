package com.android.dazhihui.ui.delegate.screen.bank;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Bank and fund account query list for the function number in "id_Mark" (12092 fund accounts,
 * 12096/12098 transfer records).
 */
public class BankQueryActivity extends TradeBaseFragmentActivity {

	@Override
	public final BaseFragment createFragment(int type) {
		Bundle extras = getIntent().getExtras();
		Bundle args = new Bundle();
		args.putInt("category", extras != null ? extras.getInt("id_Mark", 0) : 0);
		BaseFragment fragment = new NewStockQueryFragment();
		fragment.setArguments(args);
		return fragment;
	}
}

package com.android.dazhihui.ui.delegate.screen.otc;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundTableFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * OTC product lists (FundTableFragment) for a function number given as "id_Mark" or "screenId":
 * 12692 products, 12698 cancel, 12702 today's entrusts, 12898 account opening... The share
 * screen id 16388 is the share query 12696. Without either, the account opening list 12898.
 */
public class OtcFragmentActivity extends TradeBaseFragmentActivity {

	@Override
	public final BaseFragment createFragment(int type) {
		Bundle extras = getIntent().getExtras();
		Bundle args = extras != null ? new Bundle(extras) : new Bundle();
		int category = args.getInt("id_Mark", args.getInt("screenId", 12898));
		if (category == 16388) {
			category = 12696;
		}
		args.putInt("category", category);
		BaseFragment fragment = new FundTableFragment();
		fragment.setArguments(args);
		return fragment;
	}
}

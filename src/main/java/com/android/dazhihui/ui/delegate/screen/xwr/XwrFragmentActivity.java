package com.android.dazhihui.ui.delegate.screen.xwr;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * XWR (股票质押回购) pages: mark_type 1 is the query list of id_Mark, 2 the repurchase
 * application, 3 the extra pledge. The launch extras become the page's arguments.
 */
public class XwrFragmentActivity extends TradeBaseFragmentActivity {

	@Override
	public final BaseFragment createFragment(int type) {
		Bundle extras = getIntent().getExtras();
		Bundle args = extras != null ? new Bundle(extras) : new Bundle();
		args.putInt("category", args.getInt("id_Mark", 0));
		BaseFragment fragment;
		switch (type) {
		case 2:
			fragment = new XwrEntrustGhsq();
			break;
		case 3:
			fragment = new XwrEntrustBczy();
			break;
		default:
			fragment = new NewStockQueryFragment();
			break;
		}
		fragment.setArguments(args);
		return fragment;
	}
}

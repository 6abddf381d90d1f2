package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 融资融券查询 by "category" (the query mode that does not go through id_Mark): the
 * MarginQueryFragment list of that function.
 */
public class MarginQuery extends TradeBaseFragmentActivity {

	/** The function shown when the launch extras name none. */
	protected int defaultCategory() {
		return 0;
	}

	@Override
	public final BaseFragment createFragment(int type) {
		Bundle extras = getIntent().getExtras();
		Bundle args = extras != null ? new Bundle(extras) : new Bundle();
		args.putInt("category", args.getInt("category", defaultCategory()));
		BaseFragment fragment = new MarginQueryFragment();
		fragment.setArguments(args);
		return fragment;
	}
}

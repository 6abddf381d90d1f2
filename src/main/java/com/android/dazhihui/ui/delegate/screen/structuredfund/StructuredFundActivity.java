package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 分级基金: the fund holdings page (StructuredFundMain) for id_Mark (12902), mark_type 7.
 */
public class StructuredFundActivity extends TradeBaseFragmentActivity {

	@Override
	public final BaseFragment createFragment(int type) {
		Bundle extras = getIntent().getExtras();
		Bundle args = extras != null ? new Bundle(extras) : new Bundle();
		args.putInt("category", args.getInt("id_Mark", 12902));
		BaseFragment fragment = new StructuredFundMain();
		fragment.setArguments(args);
		return fragment;
	}
}

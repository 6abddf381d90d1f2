/*
 * Opens SetPlanQueryFragment with fresh arguments that hold only category 12854, so launch extras
 * such as name_Mark do not reach it.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 集合理财份额查询 (12854).
 */
public class SetPlanCaptialShare extends TradeBaseFragmentActivity {

	@Override
	public final BaseFragment createFragment(int type) {
		Bundle args = new Bundle();
		args.putInt("category", 12854);
		BaseFragment fragment = new SetPlanQueryFragment();
		fragment.setArguments(args);
		return fragment;
	}
}

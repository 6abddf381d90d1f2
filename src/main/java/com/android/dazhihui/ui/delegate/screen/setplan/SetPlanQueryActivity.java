/*
 * Hosts the plan query table: createFragment builds a SetPlanQueryFragment only for type 1,
 * passing the activity's category as the "category" argument, and returns null for any other type.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class SetPlanQueryActivity extends TradeBaseFragmentActivity {
	@Override
	public final BaseFragment createFragment(int pType) {
		BaseFragment target = null;
		Bundle bundle = null;
		switch (pType) {
		case 1:
			target = new SetPlanQueryFragment();
			bundle = new Bundle();
			bundle.putInt("category", category);
			target.setArguments(bundle);
			break;
		default:
			break;
		}
		return target;
	}

}

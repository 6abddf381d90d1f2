/*
 * Hosts the margin query menu; createFragment ignores its type and returns a new
 * MarginCommonQueryMenu on each call.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 融资融券查询: the MarginCommonQueryMenu of the margin queries.
 */
public class MarginCommonQueryScreen extends TradeBaseFragmentActivity {
	@Override
	public final BaseFragment createFragment(int type) {
		return new MarginCommonQueryMenu();
	}
}

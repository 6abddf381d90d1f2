/*
 * Hosts one query fragment: index 1 creates a MarginQueryFragment from the inherited category and
 * extras, and any other index returns null.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 融资融券
 * 查询页面
 */
public class MarginQueryActivity extends TradeBaseFragmentActivity {
	@Override
	public final BaseFragment createFragment(int index) {
		BaseFragment fragment = null;
		switch (index) {
		case 1:
			fragment = new MarginQueryFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("category", category);// 请求码
			if (extras != null) {
				// Both flags default to false when extras lack them; when extras is null they are
				// not put at all.
				bundle.putBoolean("special_flag",  extras.getBoolean("special_flag", false));//直接请求顶层两级request
				bundle.putBoolean("CHOICE_TYPE",  extras.getBoolean("CHOICE_TYPE", false));
			}
			fragment.setArguments(bundle);
			break;
		default:
			break;
		}

		return fragment;
	}
}

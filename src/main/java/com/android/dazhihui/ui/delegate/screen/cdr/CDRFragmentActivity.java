/*
 * Builds the trade fragment for the given id and gives it the launching intent's extras as
 * arguments; id 2 yields CDRPermission, the depository-receipt opening screen.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 存托凭证、创新分层
 */
public class CDRFragmentActivity extends TradeBaseFragmentActivity {

	@Override
	public final BaseFragment createFragment(int id) {
		BaseFragment fragment = null;
		Bundle bundle =	getIntent().getExtras();
		switch (id) {
		case 2:
			//存托凭证开通页面
			fragment = new CDRPermission();
			break;
		}
		fragment.setArguments(bundle);
		return fragment;
	}

}

package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 股转系统 entrust host: the launch extras ("screenId" 0 buy / 1 sell, "scode", "saccount",
 * "name", "category" the table's query) become the arguments of ThreeTradeEntrustNew. rootView and contentView are the window
 * content the entrust pages bind their keyboard to.
 */
public class ThreeTradeFragmentActivity extends TradeBaseFragmentActivity {
	public View rootView;
	public View contentView;

	@Override
	public final BaseFragment createFragment(int type) {
		rootView = findViewById(android.R.id.content);
		contentView = rootView;
		Bundle extras = getIntent().getExtras();
		BaseFragment fragment = new ThreeTradeEntrustNew();
		fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
		return fragment;
	}
}

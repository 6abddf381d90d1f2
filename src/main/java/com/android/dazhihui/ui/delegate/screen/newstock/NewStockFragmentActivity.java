package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondFragmentMain;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * New stock pages by mark_type: 0x1234 the new stock tab host, 0x1235 the convertible bond tab
 * host, 1 the winning-lot list (id_Mark 12024), any other the query list of id_Mark.
 */
public class NewStockFragmentActivity extends TradeBaseFragmentActivity {

	@Override
	public final BaseFragment createFragment(int type) {
		Bundle extras = getIntent().getExtras();
		Bundle args = extras != null ? new Bundle(extras) : new Bundle();
		int id = args.getInt("id_Mark", 0);
		BaseFragment fragment;
		if (type == 0x1234) {
			fragment = new NewStockFragmentMain();
		} else if (type == 0x1235) {
			fragment = new ConBondFragmentMain();
		} else if (id == 12024) {
			fragment = new NewStockZqcxNew();
		} else {
			args.putInt("category", id);
			fragment = new NewStockQueryFragment();
		}
		fragment.setArguments(args);
		return fragment;
	}
}

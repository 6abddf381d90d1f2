package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.ui.screen.stock.SelfStockHomeFragment;

/**
 * The own stocks of the money screen: listType 101 quotes, 106 DDE, 107 money flow.
 */
public class SelfStockMoreListFragment extends SelfStockHomeFragment {

	public int listType = 101;

	@Override
	protected int getExtraFields() {
		return listType == 106 ? FIELD_DDE : (listType == 107 ? FIELD_MONEY : 0);
	}
}

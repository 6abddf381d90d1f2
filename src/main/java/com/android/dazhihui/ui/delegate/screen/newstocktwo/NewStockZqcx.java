package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockZqcxNew;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 中签查询: hosts the winning-lot list NewStockZqcxNew.
 */
public class NewStockZqcx extends TradeBaseFragmentActivity {

	/** Date window of the query, as day offsets from today. */
	public static final class DateRange {
		public int startOffset;
		public int endOffset;
	}

	@Override
	public final BaseFragment createFragment(int type) {
		return new NewStockZqcxNew();
	}
}

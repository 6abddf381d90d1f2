/*
 * Table fragment for vote queries; categories 12886 and 22024 reload each time the page is shown,
 * once its table exists.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;

public class VoteQueryFragment extends TradeTableBaseFragment {
	
	@Override
	public void show() {
		super.show();
		
		if (tableLayout != null) {
			
			if (category == 12886 || category == 22024) { //网络投票结果查询 历史投票结果
				refresh();
			}
		}
	}
	
	@Override
	public final TradeTableBaseFragment.QueryConfig configureQuery(TradeTableBaseFragment.QueryConfig config) {
		// Category 22024 uses query type 1 with offsets -6 to 0; every other category uses type 2.
		switch (category) {
		case 22024:
			config.queryType = 1;
			config.startOffset = -6;
			config.endOffset = 0;
			break;

		default:
			config.queryType = 2;
			break;
		}
		return config;
	}

}

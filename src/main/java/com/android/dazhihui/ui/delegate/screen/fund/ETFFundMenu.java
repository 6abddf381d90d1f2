/*
 * Dispatches the ETF fund menu by label. The three single-market rows open LOFFundEntrust with
 * id_Mark 0, 1 or 2. The two query rows instead open StructuredFundQuery with a function number
 * under category.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundQuery;
import com.android.dazhihui.R;

/**
 * ETF基金菜单. Rows come from R.array.ETFFundMenu; a click is matched by its label.
 */
public class ETFFundMenu extends TradeMenuScreen {
	@Override
	protected int menuArray() {
		return R.array.ETFFundMenu;
	}

	@Override
	protected String menuTitle() {
		return getString(R.string.TradeMenu_ETFFund);
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		if (name.equals(getString(R.string.ETFFundMenu_SingleMarketBuy))) { // 单市场申购
			// Here id_Mark is a small index, unlike the function numbers in the other menus: 0
			// purchase, 1 redemption and 2 subscription, as the row comments label them.
			bundle.putInt("id_Mark", 0);
			startActivity(LOFFundEntrust.class, bundle);
		} else if (name.equals(getString(R.string.ETFFundMenu_SingleMarketSell))) { // 单市场赎回
			bundle.putInt("id_Mark", 1);
			startActivity(LOFFundEntrust.class, bundle);
		} else if (name.equals(getString(R.string.ETFFundMenu_SingleMarketCall))) { // 单市场认购
			bundle.putInt("id_Mark", 2);
			startActivity(LOFFundEntrust.class, bundle);
		} else if (name.equals(getString(R.string.ETFFundMenu_WTCX))) { // 委托查询
			// StructuredFundQuery takes its number under category, not id_Mark: 12912 for the
			// entrust query and 12914 for the deal query.
			bundle.putInt("category", 12912);
			startActivity(StructuredFundQuery.class, bundle);
		} else if (name.equals(getString(R.string.ETFFundMenu_CJCX))) { // 成交查询
			bundle.putInt("category", 12914);
			startActivity(StructuredFundQuery.class, bundle);
		}
	}
}

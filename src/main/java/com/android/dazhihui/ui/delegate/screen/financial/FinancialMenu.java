/*
 * Dispatches the counter financial product menu by label, passing a screenId. The query rows
 * (12692, 16388, 12702) open OtcFragmentActivity, and the entrust rows (16385 to 16387) open
 * OtcEntrust. Every branch forwards the bundle, so name_Mark reaches each target.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.ui.delegate.screen.otc.OtcFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcEntrust;
import com.android.dazhihui.R;

/**
 * 理财菜单 (柜台理财产品). Rows come from R.array.FinancialMenu; a click is matched by its label.
 */
public class FinancialMenu extends TradeMenuScreen {
	@Override
	protected int menuArray() {
		return R.array.FinancialMenu;
	}

	@Override
	protected String menuTitle() {
		return getString(R.string.TradeMenu_Financial);
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		if (name.equals(getString(R.string.FinancialMenu_CPCX))) { // 理财产品查询
			bundle.putInt("screenId", 12692);
			startActivity(OtcFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.FinancialMenu_RG))) { // 理财产品认购
			// 16385, 16386 and 16387 are consecutive and all go to OtcEntrust. The row comments
			// label them subscription, purchase and redemption.
			bundle.putInt("screenId", 16385);
			startActivity(OtcEntrust.class, bundle);
		} else if (name.equals(getString(R.string.FinancialMenu_SG))) { // 理财产品申购
			bundle.putInt("screenId", 16386);
			startActivity(OtcEntrust.class, bundle);
		} else if (name.equals(getString(R.string.FinancialMenu_SH))) { // 理财产品赎回
			bundle.putInt("screenId", 16387);
			startActivity(OtcEntrust.class, bundle);
		} else if (name.equals(getString(R.string.FinancialMenu_FECX))) { // 份额查询
			bundle.putInt("screenId", 16388);
			startActivity(OtcFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.FinancialMenu_DRWT))) { // 当日委托查询
			bundle.putInt("screenId", 12702);
			startActivity(OtcFragmentActivity.class, bundle);
		}
	}
}

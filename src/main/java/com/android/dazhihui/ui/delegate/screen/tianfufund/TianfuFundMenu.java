package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.R;

/**
 * 货币基金菜单. Rows come from R.array.TianfuFundMenu; a click is matched by its label.
 */
public class TianfuFundMenu extends TradeMenuScreen {
	@Override
	protected int menuArray() {
		return R.array.TianfuFundMenu;
	}

	@Override
	protected String menuTitle() {
		return getString(R.string.TradeMenu_MoneyFund);
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		if (name.equals(getString(R.string.TianfuFundMenu_SG))) { // 货币基金申购
			bundle.putInt("mark_id", 0);
			bundle.putString("mark_name", name);
			startActivity(TianfuFundEntrust.class, bundle);
		} else if (name.equals(getString(R.string.TianfuFundMenu_SH))) { // 货币基金赎回
			bundle.putInt("mark_id", 1);
			bundle.putString("mark_name", name);
			startActivity(TianfuFundEntrust.class, bundle);
		} else if (name.equals(getString(R.string.TianfuFundMenu_DRWT))) { // 当日委托查询
			bundle.putInt("mark_id", 12344);
			bundle.putString("mark_name", name);
			startActivity(TianfuFundQuiry.class, bundle);
		} else if (name.equals(getString(R.string.TianfuFundMenu_CD))) { // 撤单
			bundle.putInt("mark_id", 12344);
			bundle.putString("mark_name", name);
			bundle.putBoolean("mark_Cancel", true);
			startActivity(TianfuFundQuiry.class, bundle);
		} else if (name.equals(getString(R.string.TianfuFundMenu_LSWT))) { // 历史委托查询
			bundle.putInt("mark_id", 12346);
			bundle.putString("mark_name", name);
			startActivity(TianfuFundQuiry.class, bundle);
		}
	}
}

package com.android.dazhihui.ui.delegate.screen.margin;

import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 融资融券
 * 合约展期: the contracts due soon (12952), checked ones extended (18404).
 */
public class MarginContractExtensionMenu extends TradeTabBaseActivity {
	@Override
	public String getPageTitle() {
		return getResources().getString(R.string.MarginContractExtensionMenu_Extension);
	}

	@Override
	public int getTabNamesArrayID() {
		return R.array.MarginContractExtensionMenu;
	}

	@Override
	public void addFragments(ArrayList<Fragment> fragmentList) {
		// broker 8627 has the list page with the time-window popup (TradeTabBaseActivity's header button)
		fragmentList.add(AppUtil.getBrokerId() == 8627 ? new MarginContractExtensionEntrustXC() : new MarginContractExtensionEntrust());
	}
}

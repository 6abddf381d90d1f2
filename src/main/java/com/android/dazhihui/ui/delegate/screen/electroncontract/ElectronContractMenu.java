/*
 * Dispatches the e-contract menu by label. Three rows open ElectronContractQuiry, each with a
 * different id_Mark number. The fourth opens CashBaoQuirys, just as ElectronSginMenu's GNDZQYCX
 * row does.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.R;

/**
 * 电子合同菜单. Rows come from R.array.ElectronContractMenu; a click is matched by its label.
 */
public class ElectronContractMenu extends TradeMenuScreen {
	@Override
	protected int menuArray() {
		return R.array.ElectronContractMenu;
	}

	@Override
	protected String menuTitle() {
		return getString(R.string.TradeMenu_ElectronContract);
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		if (name.equals(getString(R.string.ElectronContractMenu_DZHTZTCX))) {
			bundle.putInt("id_Mark", 12436);
			startActivity(ElectronContractQuiry.class, bundle);
		} else if (name.equals(getString(R.string.ElectronContractMenu_DZHTLSCX))) {
			bundle.putInt("id_Mark", 12438);
			startActivity(ElectronContractQuiry.class, bundle);
		} else if (name.equals(getString(R.string.ElectronContractMenu_DZHTKCDCX))) {
			bundle.putInt("id_Mark", 12440);
			// Only the 12440 row sets cancel_Mark to true. The other ElectronContractQuiry rows
			// leave it out of the bundle.
			bundle.putBoolean("cancel_Mark", true);
			startActivity(ElectronContractQuiry.class, bundle);
		} else if (name.equals(getString(R.string.ElectronContractMenu_GNDZQYCX))) {
			bundle.putInt("id_Mark", 12382);
			bundle.putString("str1026", "5");
			startActivity(CashBaoQuirys.class, bundle);
		}
	}
}

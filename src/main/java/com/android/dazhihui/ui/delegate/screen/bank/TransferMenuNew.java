/*
 * Routes the clicks of the transfer menu. Each row is matched on its label, with the number
 * already removed by TradeMenuScreen, so the order of R.array.TransferMenuNew does not matter. A
 * label that matches none of the three strings does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.R;

/**
 * 银证转账菜单. Rows come from R.array.TransferMenuNew; a click is matched by its label.
 */
public class TransferMenuNew extends TradeMenuScreen {
	@Override
	protected int menuArray() {
		return R.array.TransferMenuNew;
	}

	@Override
	protected String menuTitle() {
		return getString(R.string.TransferMenu_Title); // 银证转账
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		if (name.equals(getString(R.string.TransferMenuNew_ZJDB))) { // 资金调拨
			startActivity(BankCapitalTransfer.class);
		} else if (name.equals(getString(R.string.TransferMenuNew_ZZCX))) { // 资金流水查询
			// BankQueryActivity passes the id_Mark number on to its fragment as the category. The
			// bundle already holds name_Mark, and mark_type 1 travels with it.
			bundle.putInt("id_Mark", 12098);
			bundle.putInt("mark_type", 1);
			startActivity(BankQueryActivity.class, bundle);
		} else if (name.equals(getString(R.string.TransferMenuNew_GD))) { // 更多
			startActivity(BankMoreMenu.class);
		}
	}
}

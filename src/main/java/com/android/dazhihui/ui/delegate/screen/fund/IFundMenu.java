/*
 * Fund trade menu. init settles the title from the extras or a string resource before the base
 * menu is set up. onMenuItem matches the clicked label against string resources. Subscription and
 * purchase open FundEntrust with screenId 0 or 1. Redemption, dividend, conversion and the two
 * order queries open FundFragmentActivity with an id_Mark and a mark_type. Account opening goes to
 * FundCompanyTable, and split/merge go to FundMSNew.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.R;

/**
 * 基金菜单 (extras: "title", "isbranch"). Rows come from R.array.IFundMenu; a click is matched by its label.
 */
public class IFundMenu extends TradeMenuScreen {
	private String title;

	@Override
	public void init(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		// A missing "title" extra, or no extras at all, falls back to the resource title.
		title = extras != null ? extras.getString("title") : null;
		if (title == null) {
			title = getString(R.string.TradeMenu_IFund);
		}
		super.init(savedInstanceState);
	}

	@Override
	protected int menuArray() {
		return R.array.IFundMenu;
	}

	@Override
	protected String menuTitle() {
		return title;
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		// Branches are tried in order and the first label match wins. A row whose text matches no
		// resource does nothing, so changing a string resource changes which branch runs.
		if (name.equals(getString(R.string.IFundMenu_RG))) { // 基金认购
			bundle.putInt("screenId", 0);
			startActivity(FundEntrust.class, bundle);
		} else if (name.equals(getString(R.string.IFundMenu_SG))) { // 基金申购
			bundle.putInt("screenId", 1);
			startActivity(FundEntrust.class, bundle);
		} else if (name.equals(getString(R.string.IFundMenu_SH))) { // 基金赎回
			// Redemption uses FundFragmentActivity, not FundEntrust with screenId 2.
			bundle.putInt("id_Mark", 11906);
			bundle.putInt("mark_type", 3);
			startActivity(FundFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.IFundMenu_FHSZ))) { // 分红设置
			bundle.putInt("id_Mark", 11928);
			bundle.putInt("mark_type", 5);
			startActivity(FundFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.IFundMenu_JJZH))) { // 基金转换
			bundle.putInt("id_Mark", 11930);
			bundle.putInt("mark_type", 6);
			startActivity(FundFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.IFundMenu_DRWT))) { // 当日委托
			// Both order queries use mark_type 1 and differ only in id_Mark (11908 today, 11912
			// history).
			bundle.putInt("id_Mark", 11908);
			bundle.putInt("mark_type", 1);
			startActivity(FundFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.IFundMenu_LSWT))) { // 历史委托
			bundle.putInt("id_Mark", 11912);
			bundle.putInt("mark_type", 1);
			startActivity(FundFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.IFundMenu_JJKH))) { // 基金开户
			startActivity(FundCompanyTable.class, bundle);
		} else if (name.equals(getString(R.string.HZ_CNCF)) || name.equals(getString(R.string.HZ_CNHB))) { // 场内拆分/合并
			// 合并 gives mark 71, and 拆分 gives 70.
			bundle.putInt("mark", name.equals(getString(R.string.HZ_CNHB)) ? 71 : 70);
			startActivity(FundMSNew.class, bundle);
		}
	}
}

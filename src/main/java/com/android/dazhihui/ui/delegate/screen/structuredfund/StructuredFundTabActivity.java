package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 分级基金 tabs: holdings, and exchange subscription in its two forms.
 */
public class StructuredFundTabActivity extends TradeTabBaseActivity {

	@Override
	public String getPageTitle() {
		return getResources().getString(R.string.TradeMenu_StructuredFund);
	}

	@Override
	public int getTabNamesArrayID() {
		return R.array.StructuredFundTabMenu;
	}

	@Override
	public void addFragments(ArrayList<Fragment> fragmentList) {
		Resources res = getResources();
		for (String name : getTabNames()) {
			Bundle bundle = new Bundle();
			if (name.equals(res.getString(R.string.StructuredFundTabMenu_CC))) { // 持仓
				Fragment main = new StructuredFundMain();
				bundle.putInt("category", 12902);
				main.setArguments(bundle);
				fragmentList.add(main);
			} else if (name.equals(res.getString(R.string.StructuredFundTabMenu_SG))) { // 场内申购
				Fragment buy = new StructuredFundShengouOrRengou();
				bundle.putString("tag", "shengou");
				buy.setArguments(bundle);
				fragmentList.add(buy);
			} else if (name.equals(res.getString(R.string.StructuredFundTabMenu_RG))) { // 场内认购
				Fragment call = new StructuredFundShengouOrRengou();
				bundle.putString("tag", "rengou");
				call.setArguments(bundle);
				fragmentList.add(call);
			}
		}
	}
}

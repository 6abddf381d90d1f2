/*
 * Builds the tabs of the OTC product query screen from the OTCProductMenu names. addFragments
 * walks those names and adds one TradeQueryFragment for each name it recognizes. Both tabs use
 * category 12692 and differ only in filter, "1" or "3". Names that match neither are skipped, so
 * the fragments can be fewer than the tabs.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class OtcProductQueryGuoSheng extends TradeTabBaseActivity {

	/**
	 * 页面标题
	 */
	@Override
	public String getPageTitle(){
		return getResources().getString(R.string.HZ_OTCCPCX);
	}

	@Override
	public int getTabNamesArrayID(){
		return R.array.OTCProductMenu;
	}

	/**
	 * 填充所有的fragments
	 * @param fragments 存放fragments的数组
	 */
	@Override
	public void addFragments(ArrayList<Fragment> fragments) {

		Resources res = getResources();
		Bundle category;
		String[] names = getTabNames();
		for (String name : names) {
			// A fresh Bundle is made for each name so that two fragments never share one arguments
			// object.
			category = new Bundle();
			if (name.equals(res.getString(R.string.OTC_YSCPXX))){
				Fragment fund = new TradeQueryFragment();
				category.putInt("category", 12692);
				category.putString("filter", "1");
				fund.setArguments(category);
				fragments.add(fund);
			}else if (name.equals(res.getString(R.string.OTC_LSCPXX))){
				Fragment fund = new TradeQueryFragment();
				category.putInt("category", 12692);
				category.putString("filter", "3");
				fund.setArguments(category);
				fragments.add(fund);
			}
		}

	}
}

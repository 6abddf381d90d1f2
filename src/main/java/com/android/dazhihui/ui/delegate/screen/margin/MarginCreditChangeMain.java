/*
 * Builds the tab fragments of the credit maintenance screen by walking the tab names from the
 * MarginCreditChangeMenu array and matching each one against known strings. Three tabs reuse
 * MarginCreditChangeEntrust with an integer "type" argument, and the query tab is a
 * MarginQueryFragment with category 12422. Names that match none of them add no fragment, and
 * fragments are added in array order.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 融资融券
 * 授信维护
 */
public class MarginCreditChangeMain extends TradeTabBaseActivity {
	@Override
	public String getPageTitle() {
		return getResources().getString(R.string.MarginMenuMain_SXBG);
	}

	@Override
	public int getTabNamesArrayID() {
		return R.array.MarginCreditChangeMenu;
	}

	@Override
	public void addFragments(ArrayList<Fragment> fragmentList) {
		Resources res4 = getResources();
		for (String name : getTabNames()) {
			if (name.equals(res4.getString(R.string.MarginCreditChangeMenu_ChangeAll))) {
				Fragment adjust;
				// When AppUtil.getBrokerId() returns 8661, the combined tab uses
				// MarginCreditChangeEntrustAll_GY with no arguments; otherwise it uses
				// MarginCreditChangeEntrust with type 3.
				int company= AppUtil.getBrokerId();
            	if(company==8661){
                	adjust = new MarginCreditChangeEntrustAll_GY();
            	}else{
            		Bundle bundle3 = new Bundle();
            		bundle3.putInt("type", 3);
            		adjust = new MarginCreditChangeEntrust();
            		adjust.setArguments(bundle3);
            	}
            	fragmentList.add(adjust);
			} else if (name.equals(res4.getString(R.string.MarginCreditChangeMenu_ChangeFund))) {
				Fragment fund;
				Bundle bundle = new Bundle();
				// The fund tab passes type 0; the stock tab below passes type 1.
				bundle.putInt("type", 0);
				fund = new MarginCreditChangeEntrust();
				fund.setArguments(bundle);
				fragmentList.add(fund);
			} else if(name.equals(res4.getString(R.string.MarginCreditChangeMenu_ChangeStock))){
				Fragment stock;
				Bundle bundle1 = new Bundle();
				bundle1.putInt("type", 1);
				stock = new MarginCreditChangeEntrust();
				stock.setArguments(bundle1);
				fragmentList.add(stock);
			} else if(name.equals(res4.getString(R.string.MarginCreditChangeMenu_Query))){
				Fragment query;
				query = new MarginQueryFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("category", 12422);
				query.setArguments(bundle1);
				fragmentList.add(query);
			}
		}
	}

}

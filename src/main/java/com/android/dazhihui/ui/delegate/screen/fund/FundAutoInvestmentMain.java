/*
 * A tabbed screen for fund auto-investment whose tab names come from R.array.TradeJjdt.
 * addFragments compares each name with string resources: a tab equal to HZ_YDT gets a
 * FundAutoInvestmentFragment, and a tab equal to HZ_LSDT gets a FundTableFragment whose arguments
 * carry category 12086. A name that matches neither adds no fragment.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class FundAutoInvestmentMain extends TradeTabBaseActivity {
    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setIsShowUnderline(true);
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.HZ_JJDT);
    }

    @Override
    public int getTabNamesArrayID() {
        return R.array.TradeJjdt;
    }

    @Override
    public void addFragments(ArrayList<Fragment> fragments) {
        Resources res = getResources();
        Bundle arg = new Bundle();
        for (String item : getTabNames()) {
            if (item.equals(res.getString(R.string.HZ_YDT))) {
                fragments.add(new FundAutoInvestmentFragment());
            } else if (item.equals(res.getString(R.string.HZ_LSDT))) {
                FundTableFragment table = new FundTableFragment();
                arg.putInt("category", 12086);
                table.setArguments(arg);
                fragments.add(table);
            }
        }
    }
}

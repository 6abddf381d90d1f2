/*
 * Shows the on-exchange subscription screen as a tabbed page, building one fragment per recognised
 * tab name. `addFragments` walks the tab names in order and gives each matching tab a
 * `StructuredFundShengouOrRengou` fragment whose "tag" argument picks its mode. Closing the screen
 * always reports result code 1 to the caller.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class StructuredFundEntrustTabMain extends TradeTabBaseActivity {
    @Override
    public void finish() {
        // The result must be set before `super.finish()`, because a result set after finishing is
        // not delivered.
        setResult(1);
        super.finish();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setIsShowUnderline(true);
    }

    @Override
    public String getPageTitle() {
        return "场内申购认购";
    }

    @Override
    public int getTabNamesArrayID() {
        return R.array.StructuredFundEntrustMenu;
    }

    @Override
    public void addFragments(ArrayList<Fragment> mFragments) {
        Resources mResource = getResources();
        // Tab names that match neither string get no fragment, so `mFragments` can end up shorter
        // than the tab-name array.
        for (String tabName : getTabNames()) {
            Fragment fragment;
            Bundle bundle;
            if (tabName.equals(mResource.getString(R.string.HZ_CNSG))) {
                fragment = new StructuredFundShengouOrRengou();
                bundle = new Bundle();
                // The same fragment class serves both tabs, and only this "tag" value ("shengou"
                // here, "rengou" below) tells them apart.
                bundle.putString("tag", "shengou");
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            } else if (tabName.equals(mResource.getString(R.string.HZ_CNRG))) {
                fragment = new StructuredFundShengouOrRengou();
                bundle = new Bundle();
                bundle.putString("tag", "rengou");
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            }
        }
    }
}

/*
 * createFragment builds a TradeQueryFragment only for index 1, passing the inherited category
 * field in its arguments bundle. Any other index returns null.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class TradeQueryActivity extends TradeBaseFragmentActivity {
    @Override
    public final BaseFragment createFragment(int i) {
        BaseFragment baseFragment = null;
        switch (i) {
            case 1:
                baseFragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", this.category);
                baseFragment.setArguments(bundle);
                return baseFragment;
            default:
                return baseFragment;
        }
    }
}

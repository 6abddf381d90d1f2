/*
 * Creates the fragment for each page of a trade activity: page 1 gets a GgtQueryFragment and page
 * 2 a CaptialHoldingFragment, each given category and type in its arguments, while any other page
 * returns null.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.R;

public class GgtQuiryActivity extends TradeBaseFragmentActivity {
    /**
     * Read by readExtras and copied into each fragment's arguments as "type"; GgtQueryFragment
     * reads it back as tradeType.
     */
    private int type;
    /**
     * For page 1 the title is passed only when it equals one of seven listed string resources;
     * otherwise GgtQueryFragment gets no title and its initCategory reads null. title must be
     * non-null here, since equals is called on it.
     */
    @Override
    public final BaseFragment createFragment(int page) {
        BaseFragment tempFragment = null;
        switch (page) {
            case 1:
                if (title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY))
                        || title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE))
                        || title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY_HISTORY))
                        || title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE_HISTORY))
                        || title.equals(getResources().getString(R.string.SH_AND_HK_BEHAVIOR_RESULT))
                        || title.equals(getResources().getString(R.string.SH_AND_HK_BEHAVIOR_RESULT_HISTORY))
                        || title.equals(getResources().getString(R.string.SH_AND_HK_BEHAVIOR_CANCEL))
                        ) {
                    tempFragment = new GgtQueryFragment();
                    Bundle pageBundle = new Bundle();
                    pageBundle.putInt("category", category);
                    pageBundle.putString("title", title);
                    pageBundle.putInt("type", type);
                    tempFragment.setArguments(pageBundle);
                } else {
                    tempFragment = new GgtQueryFragment();
                    Bundle pageBundle = new Bundle();
                    pageBundle.putInt("category", category);
                    pageBundle.putInt("type", type);
                    tempFragment.setArguments(pageBundle);
                }
                break;
            // CaptialHoldingFragment gets category and type like page 1, but no title.
            case 2:
                tempFragment = new CaptialHoldingFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("category", category);
                bundle1.putInt("type", type);
                tempFragment.setArguments(bundle1);
                break;
        }
        return tempFragment;
    }

    /**
     * Stores type from the extras bundle; Bundle.getInt returns 0 when the key is absent.
     */
    @Override
    public final void readExtras(Bundle mBundle) {
        type = mBundle.getInt("");
    }

}

/*
 * Hosts the fund trading screens as fragments picked by menu id and keeps the last one created in
 * currentFragment, so that back presses, resume and finish can react to its type. For broker 8647
 * with a FundTransfer fragment, the static FundEntrust.state drives the lifecycle: a value of 1
 * seen on resume closes the activity, and finish() puts it back to 0.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.util.AppUtil;

public class FundFragmentActivity extends TradeBaseFragmentActivity {
    /**
     * Set only by createFragment and read by onBackPressed, onResume and finish to choose their
     * broker or fragment specific behaviour.
     */
    private BaseFragment currentFragment;

    @Override
    public final BaseFragment createFragment(int menu_id) {
        BaseFragment fragment = null;
        // Menu ids 1, 3, 5 and 6 each store the activity's category under "category" in the shared
        // arguments bundle, which is then attached to the new fragment.
        switch (menu_id) {
            case 1:
                fragment = new FundTableFragment();
                this.arguments.putInt("category", this.category);
                break;
            case 3:
                fragment = new FundAtone();
                this.arguments.putInt("category", this.category);
                break;
            case 5:
                fragment = new FundDividend();
                this.arguments.putInt("category", this.category);
                break;
            case 6:
                fragment = new FundTransfer();
                this.arguments.putInt("category", this.category);
                break;
        }
        fragment.setArguments(this.arguments);
        this.currentFragment = fragment;
        return fragment;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager m = (InputMethodManager) getSystemService("input_method");
        // Hides the soft keyboard on action 0 only when a focused view exists and is attached to a
        // window, since both are needed to get the token.
        if (event.getAction() == 0 && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Close the redemption screen's open popup instead of leaving the screen
        if (this.currentFragment instanceof FundAtone) {
            FundAtone f = (FundAtone) this.currentFragment;
            if (f.isPopupShowing()) {
                FundAtone fundAtone = (FundAtone) this.currentFragment;
                if (fundAtone.isPopupShowing()) {
                    // Dismissing the popup and returning consumes the back press, so the activity
                    // stays open.
                    fundAtone.popup.dismiss();
                    return;
                }
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.currentFragment instanceof FundTransfer) {
            switch (AppUtil.getBrokerId()) {
                case 8647:
                    // For broker 8647, state 1 closes the activity on return from another screen,
                    // and finish() then resets the state; state 2 and any other value keep it
                    // open.
                    switch (FundEntrust.state) {
                        case 1:
                            finish();
                            return;
                        case 2:
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The reset runs after super.finish() and under the same fragment and broker condition as
        // onResume, so a later visit does not see the old state 1 and close at once.
        if (this.currentFragment instanceof FundTransfer && AppUtil.getBrokerId() == 8647) {
            FundEntrust.state = 0;
        }
    }
}

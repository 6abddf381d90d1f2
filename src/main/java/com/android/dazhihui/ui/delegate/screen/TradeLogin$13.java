/*
 * Flips the outer screen's mProtectAccount flag on click and pushes the new flag to the account
 * drop-down, refreshing its list. The edit box then gets the hidden form when protected, or the
 * real form when not. Finally the circle icon is swapped and the flag is saved under
 * IS_PROTECT_ACCOUNT.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$13 implements View.OnClickListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$13(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onClick(View clickedView) {
        if(!this.tradeLogin.mProtectAccount) {
            this.tradeLogin.mProtectAccount = true;
            this.tradeLogin.mAccountDropDown.setHiddenPartContentFlag(this.tradeLogin.mProtectAccount);
            this.tradeLogin.mAccountDropDown.mAdapter.notifyDataSetChanged();
            // The edit text is only replaced when the drop-down has a non-empty form to show, so
            // an empty account field is left as it is.
            if(!TextUtils.isEmpty(this.tradeLogin.mAccountDropDown.getmHiddenContent())) {
                this.tradeLogin.mAccountDropDown.getMEditText().setText(this.tradeLogin.mAccountDropDown.getmHiddenContent());
            }
            this.tradeLogin.mProtectAccountCircle.setImageResource(R.drawable.trade_online_selected);
        } else {
            this.tradeLogin.mProtectAccount = false;
            this.tradeLogin.mAccountDropDown.setHiddenPartContentFlag(this.tradeLogin.mProtectAccount);
            this.tradeLogin.mAccountDropDown.mAdapter.notifyDataSetChanged();
            if(!TextUtils.isEmpty(this.tradeLogin.mAccountDropDown.getmRealContent())) {
                this.tradeLogin.mAccountDropDown.getMEditText().setText(this.tradeLogin.mAccountDropDown.getmRealContent());
            }
            this.tradeLogin.mProtectAccountCircle.setImageResource(R.drawable.trade_online_not_selected);
        }
        // The flag is saved after either branch, so the stored value always matches the field that
        // was just set.
        SharedPrefs.getInstance(this.tradeLogin.getActivity()).put("IS_PROTECT_ACCOUNT", this.tradeLogin.mProtectAccount);
    }
}

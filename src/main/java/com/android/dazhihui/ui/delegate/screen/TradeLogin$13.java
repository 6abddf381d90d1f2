package com.android.dazhihui.ui.delegate.screen;

import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$13 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$13(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        // Toggles account masking. The flag is pushed to the drop-down and its adapter refreshed
        // before the edit text is swapped.
        if(!this.this$0.mProtectAccount) {
            this.this$0.mProtectAccount = true;
            this.this$0.mAccountDropDown.setHiddenPartContentFlag(this.this$0.mProtectAccount);
            this.this$0.mAccountDropDown.mAdapter.notifyDataSetChanged();
            // Text is replaced only when the drop-down holds a non-empty value, so an empty field
            // stays as typed.
            if(!TextUtils.isEmpty(this.this$0.mAccountDropDown.getmHiddenContent())) {
                this.this$0.mAccountDropDown.getMEditText().setText(this.this$0.mAccountDropDown.getmHiddenContent());
            }
            this.this$0.mProtectAccountCircle.setImageResource(R.drawable.trade_online_selected);
        } else {
            this.this$0.mProtectAccount = false;
            this.this$0.mAccountDropDown.setHiddenPartContentFlag(this.this$0.mProtectAccount);
            this.this$0.mAccountDropDown.mAdapter.notifyDataSetChanged();
            if(!TextUtils.isEmpty(this.this$0.mAccountDropDown.getmRealContent())) {
                this.this$0.mAccountDropDown.getMEditText().setText(this.this$0.mAccountDropDown.getmRealContent());
            }
            this.this$0.mProtectAccountCircle.setImageResource(R.drawable.trade_online_not_selected);
        }
        // Saved after either branch, so the choice persists under IS_PROTECT_ACCOUNT.
        SharedPrefs.getInstance(this.this$0.getActivity()).put("IS_PROTECT_ACCOUNT", this.this$0.mProtectAccount);
    }
}

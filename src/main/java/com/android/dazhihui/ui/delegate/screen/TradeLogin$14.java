package com.android.dazhihui.ui.delegate.screen;

import android.widget.RadioGroup;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$14 implements RadioGroup.OnCheckedChangeListener {
    final TradeLogin this$0;
    
    TradeLogin$14(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onCheckedChanged(RadioGroup param1RadioGroup, int param1Int) {
        int i = 0;
        // Switching business mode always clears passwords and hides the keyboard, even when the
        // new tab has no account list.
        this.this$0.clearPasswordInput();
        this.this$0.mKeyboardHelper.hide();
        // A null account list leaves the drop-down and mBusinessIndex unchanged.
        if(param1Int == this.this$0.mModeTradeRadio.getId() && this.this$0.mTab0Accounts != null) {
            this.this$0.mAccountDropDown.setData(this.this$0.mTab0Accounts, 0, true);
            this.this$0.mBusinessIndex = 0;
        } else if(param1Int == this.this$0.mModeMarginRadio.getId() && this.this$0.mTab1Accounts != null) {
            this.this$0.mAccountDropDown.setData(this.this$0.mTab1Accounts, 0, true);
            this.this$0.mBusinessIndex = 1;
        } else if(param1Int == this.this$0.mModeStockOptionsRadio.getId() && this.this$0.mTab2Accounts != null) {
            this.this$0.mAccountDropDown.setData(this.this$0.mTab2Accounts, 0, true);
            this.this$0.mBusinessIndex = 2;
        }
        // param1Int is reused as the row to select. It is 0 unless a pending mAccount is found in
        // the current mode's list, and the pending account is consumed once, found or not.
        if(!this.this$0.mAccountFound || this.this$0.mAccount == null) {
            param1Int = i;
        } else {
            if(this.this$0.mBusinessIndex == 0 && this.this$0.mTab0Accounts != null && this.this$0.mTab0Accounts.contains(this.this$0.mAccount)) {
                param1Int = this.this$0.mTab0Accounts.indexOf(this.this$0.mAccount);
            } else if(this.this$0.mBusinessIndex == 1 && this.this$0.mTab1Accounts != null && this.this$0.mTab1Accounts.contains(this.this$0.mAccount)) {
                param1Int = this.this$0.mTab1Accounts.indexOf(this.this$0.mAccount);
            } else if(this.this$0.mBusinessIndex == 2 && this.this$0.mTab2Accounts != null && this.this$0.mTab2Accounts.contains(this.this$0.mAccount)) {
                param1Int = this.this$0.mTab2Accounts.indexOf(this.this$0.mAccount);
            } else {
                param1Int = 0;
            }
            this.this$0.mAccount = null;
            this.this$0.mAccountFound = false;
        }
        this.this$0.updateAccountTypes();
        // An empty or missing list disables item deletion and skips re-selection.
        if(this.this$0.mAccountDropDown.getDataList() == null || this.this$0.mAccountDropDown.getDataList().size() <= 0) {
            this.this$0.mAccountDropDown.setCanDelItem(false);
            return;
        }
        this.this$0.mAccountDropDown.setCanDelItem(true);
        this.this$0.mAccountDropDown.setData(this.this$0.mAccountDropDown.getDataList(), param1Int, true);
    }
}

/*
 * When the drop-down's chosen account fails the outer check access$6600, both the account field
 * and the password input are cleared. An account that passes leaves them untouched.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.DropDownEditTextView;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$15 implements DropDownEditTextView.DropDownListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$15(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onItemChange(String chosenAccount, int position) {
        if(!TradeLogin.access$6600(this.tradeLogin, chosenAccount)) {
            this.tradeLogin.mAccountDropDown.clearContent();
            this.tradeLogin.clearPasswordInput();
        }
    }
}

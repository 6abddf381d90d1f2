/*
 * Ties the custom keyboard to the verification-code input's focus. Gaining focus points the
 * keyboard at the input, shows it and installs a close listener. Losing focus hides it.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$4 implements View.OnFocusChangeListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$4(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onFocusChange(View changedView, boolean hasFocus) {
        if(hasFocus) {
            this.tradeLogin.mKeyboardHelper.setEditText(this.tradeLogin.mVerifyCodeInput);
            this.tradeLogin.mKeyboardHelper.show();
            // A new listener replaces the old one on every focus gain.
            this.tradeLogin.mKeyboardHelper.listener = new TradeLogin$4$1(this);
            return;
        }
        this.tradeLogin.mKeyboardHelper.hide();
    }
}

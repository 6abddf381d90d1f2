/*
 * Confirm action of a dialog. It clears the static auto-login flag, shows tip message 6, and hides
 * the password field's soft keyboard using the captured InputMethodManager. It then sends the
 * trade login request.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.inputmethod.InputMethodManager;

import com.android.dazhihui.ui.widget.ConfirmDialog2;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$26 implements ConfirmDialog2.ConfirmListener {
    final TradeLogin tradeLogin;
    
    final InputMethodManager var$manager;
    
    TradeLogin$26(TradeLogin outer,
	    final InputMethodManager var$manager) {
    	this.tradeLogin = outer;
	    this.var$manager = var$manager;
    }
    
    @Override
    public final void onListener() {
        TradeLogin.sAutoLoginFlag = false;
        this.tradeLogin.showTipMessage(6);
        this.var$manager.hideSoftInputFromWindow(this.tradeLogin.mPasswordInput.getWindowToken(), 0);
        this.tradeLogin.sendTradeLogin();
    }
}

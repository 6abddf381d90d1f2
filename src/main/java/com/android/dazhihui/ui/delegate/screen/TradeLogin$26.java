package com.android.dazhihui.ui.delegate.screen;

import android.view.inputmethod.InputMethodManager;

import com.android.dazhihui.ui.widget.ConfirmDialog2;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$26 implements ConfirmDialog2.ConfirmListener {
    final TradeLogin this$0;
    
    final InputMethodManager var$manager;
    
    TradeLogin$26(TradeLogin param1,
	    final InputMethodManager var$manager) {
    	this.this$0 = param1;
	    this.var$manager = var$manager;
    }
    
    @Override
    public final void onListener() {
        // sAutoLoginFlag is cleared before the request goes out. The tip is shown and the keyboard
        // hidden before sendTradeLogin runs.
        TradeLogin.sAutoLoginFlag = false;
        this.this$0.showTipMessage(6);
        this.var$manager.hideSoftInputFromWindow(this.this$0.mPasswordInput.getWindowToken(), 0);
        this.this$0.sendTradeLogin();
    }
}

/*
 * Dialog listener that does nothing when called, so confirming leaves the login screen's state
 * unchanged.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.ConfirmDialog2;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$27 implements ConfirmDialog2.ConfirmListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$27(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onListener() {}
}

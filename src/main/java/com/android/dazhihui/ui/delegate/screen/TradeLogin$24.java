/*
 * Asks the outer screen to refresh its verification code on each click. The handler holds no other
 * state.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$24 implements View.OnClickListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$24(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onClick(View clickedView) {
        this.tradeLogin.refreshVerifyCode();
    }
}

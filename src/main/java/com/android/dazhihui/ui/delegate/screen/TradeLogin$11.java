/*
 * On each click, passes the outer screen's current mOnlineMinutes to its helper access$3300. The
 * handler keeps no state of its own.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$11 implements View.OnClickListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$11(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onClick(View clickedView) {
        TradeLogin.access$3300(this.tradeLogin, this.tradeLogin.mOnlineMinutes);
    }
}

/*
 * Runs the outer helper access$4600 on each click and keeps no state.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$39 implements View.OnClickListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$39(TradeLogin outer) {
    	this.tradeLogin = outer;
    }
    
    @Override
    public final void onClick(View clickedView) {
        TradeLogin.access$4600(this.tradeLogin);
    }
}

/*
 * Closes the outer screen's server-error popup on click and changes nothing else.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$2 implements View.OnClickListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$2(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onClick(View clickedView) {
        this.tradeLogin.mServerErrorPopup.dismiss();
    }
}

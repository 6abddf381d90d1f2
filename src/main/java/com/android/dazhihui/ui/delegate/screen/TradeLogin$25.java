/*
 * Runs the outer helper access$6500 on click. This is the same call the Done action of the text
 * fields makes.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$25 implements View.OnClickListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$25(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onClick(View clickedView) {
        TradeLogin.access$6500(this.tradeLogin);
    }
}

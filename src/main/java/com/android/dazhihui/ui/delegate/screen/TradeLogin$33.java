/*
 * Applies the value picked in the online-time popup. The label's number is read as minutes in
 * minute mode, or as days converted to minutes. For example, 3 days gives 3*24*60 = 4320. The
 * views are then updated and the popup closes.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$33 implements View.OnClickListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$33(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onClick(View clickedView) {
        if(this.tradeLogin.mOnlineInMinutes) {
            this.tradeLogin.mOnlineMinutes = Integer.parseInt(this.tradeLogin.mOnlineTimeLabel.getText().toString());
        } else {
            this.tradeLogin.mOnlineMinutes = Integer.parseInt(this.tradeLogin.mOnlineTimeLabel.getText().toString()) * 24 * 60;
        }
        this.tradeLogin.updateOnlineTimeViews();
        this.tradeLogin.mOnlinePopup.dismiss();
    }
}

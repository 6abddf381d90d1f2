package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$2 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$2(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        // Only closes the server error popup, with no retry or other state change.
        this.this$0.mServerErrorPopup.dismiss();
    }
}

package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$24 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$24(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        // Each click calls refreshVerifyCode, and no other state changes here.
        this.this$0.refreshVerifyCode();
    }
}

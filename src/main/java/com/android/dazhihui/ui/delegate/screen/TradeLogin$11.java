package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$11 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$11(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        // Passes the current mOnlineMinutes, which is 0 while the stay-online option is off.
        TradeLogin.access$3300(this.this$0, this.this$0.mOnlineMinutes);
    }
}

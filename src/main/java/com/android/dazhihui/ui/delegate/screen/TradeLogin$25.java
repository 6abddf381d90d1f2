package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$25 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$25(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        // This is the same entry point the Done key calls in both editor listeners.
        TradeLogin.access$6500(this.this$0);
    }
}

package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$39 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$39(TradeLogin param1) {
    	this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        // Delegates entirely to TradeLogin, and this listener keeps no state of its own.
        TradeLogin.access$4600(this.this$0);
    }
}

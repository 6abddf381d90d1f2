package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$4 implements View.OnFocusChangeListener {
    final TradeLogin this$0;
    
    TradeLogin$4(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onFocusChange(View param1View, boolean param1Boolean) {
        // Each time focus is gained, a new Done listener is attached and replaces any earlier one.
        // Losing focus only hides the keyboard.
        if(param1Boolean) {
            this.this$0.mKeyboardHelper.setEditText(this.this$0.mVerifyCodeInput);
            this.this$0.mKeyboardHelper.show();
            this.this$0.mKeyboardHelper.listener = new TradeLogin$4$1(this);
            return;
        }
        this.this$0.mKeyboardHelper.hide();
    }
}

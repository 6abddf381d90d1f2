package com.android.dazhihui.ui.delegate.screen;

import android.view.MotionEvent;
import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$3 implements View.OnTouchListener {
    final TradeLogin this$0;
    
    TradeLogin$3(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final boolean onTouch(View param1View, MotionEvent param1MotionEvent) {
        // Returning true consumes the touch, so the EditText's own touch handling does not run.
        // Focus and caret position come from the keyboard helper instead.
        this.this$0.mKeyboardHelper.show();
        this.this$0.mKeyboardHelper.setEditText(this.this$0.mVerifyCodeInput);
        this.this$0.mVerifyCodeInput.requestFocus();
        this.this$0.mKeyboardHelper.setTouchX(param1MotionEvent.getX());
        return true;
    }
}

/*
 * Shows the custom keyboard when the verification-code input is touched, points the keyboard at
 * that input, focuses it and passes the touch x position. Returning true consumes the touch, so
 * the field's default touch handling does not run.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.MotionEvent;
import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$3 implements View.OnTouchListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$3(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final boolean onTouch(View touchedView, MotionEvent motionEvent) {
        this.tradeLogin.mKeyboardHelper.show();
        this.tradeLogin.mKeyboardHelper.setEditText(this.tradeLogin.mVerifyCodeInput);
        this.tradeLogin.mVerifyCodeInput.requestFocus();
        this.tradeLogin.mKeyboardHelper.setTouchX(motionEvent.getX());
        return true;
    }
}

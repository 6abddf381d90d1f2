/*
 * Debounces typing in the account field. Each change cancels any queued message 1 and queues a new
 * one carrying the text as a String, to run 800 ms later. Only the last edit within that window
 * reaches mHandler. The password is cleared on every change.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Message;

import com.android.dazhihui.ui.widget.DropDownEditTextView2;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$16 implements DropDownEditTextView2.TextChangeListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$16(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onTextChanged(CharSequence changedText) {
        this.tradeLogin.mHandler.removeMessages(1);
        changedText = changedText.toString();
        Message pendingMessage = this.tradeLogin.mHandler.obtainMessage(1, changedText);
        this.tradeLogin.mHandler.sendMessageDelayed(pendingMessage, 800L);
        this.tradeLogin.clearPasswordInput();
    }
}

package com.android.dazhihui.ui.delegate.screen;

import android.os.Message;

import com.android.dazhihui.ui.widget.DropDownEditTextView2;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$16 implements DropDownEditTextView2.TextChangeListener {
    final TradeLogin this$0;
    
    TradeLogin$16(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onTextChanged(CharSequence param1CharSequence) {
        // Each change drops the pending message 1, so only text left unchanged for 800 ms reaches
        // the handler. Passwords still clear on every keystroke.
        this.this$0.mHandler.removeMessages(1);
        param1CharSequence = param1CharSequence.toString();
        Message localMessage = this.this$0.mHandler.obtainMessage(1, param1CharSequence);
        this.this$0.mHandler.sendMessageDelayed(localMessage, 800L);
        this.this$0.clearPasswordInput();
    }
}

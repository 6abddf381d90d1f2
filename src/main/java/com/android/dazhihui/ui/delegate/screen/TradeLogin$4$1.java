/*
 * Close callback for the custom keyboard. It hides the keyboard and sends empty message 0 to the
 * outer screen's handler.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.KeyboardHelper;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$4$1 implements KeyboardHelper.KeyboardListener {
    final TradeLogin$4 this$1;
    
    TradeLogin$4$1(TradeLogin$4 outer) {
        this.this$1 = outer;
    }
    
    @Override
    public final void onClose() {
        this.this$1.tradeLogin.mKeyboardHelper.hide();
        this.this$1.tradeLogin.mHandler.sendEmptyMessage(0);
    }
}

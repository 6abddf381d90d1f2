/*
 * Hides the outer screen's custom keyboard each time the account drop-down is dismissed.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.DropDownEditTextView2;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$18 implements DropDownEditTextView2.DismissListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$18(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onDismiss() {
        this.tradeLogin.mKeyboardHelper.hide();
    }
}

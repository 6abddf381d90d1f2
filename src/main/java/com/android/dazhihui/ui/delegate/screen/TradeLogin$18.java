package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.DropDownEditTextView2;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$18 implements DropDownEditTextView2.DismissListener {
    final TradeLogin this$0;
    
    TradeLogin$18(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onDismiss() {
        // Closing the drop-down list always hides the keyboard helper as well.
        this.this$0.mKeyboardHelper.hide();
    }
}

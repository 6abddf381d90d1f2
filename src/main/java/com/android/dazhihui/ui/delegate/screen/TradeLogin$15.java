package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.DropDownEditTextView;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$15 implements DropDownEditTextView.DropDownListener {
    final TradeLogin this$0;
    
    TradeLogin$15(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onItemChange(String param1String, int param1Int) {
        // When the chosen account is rejected, the account text and the password fields are
        // cleared.
        if(!TradeLogin.access$6600(this.this$0, param1String)) {
            this.this$0.mAccountDropDown.clearContent();
            this.this$0.clearPasswordInput();
        }
    }
}

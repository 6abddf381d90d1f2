package com.android.dazhihui.ui.delegate.screen;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$20 implements TextView.OnEditorActionListener {
    final TradeLogin this$0;
    
    TradeLogin$20(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final boolean onEditorAction(TextView param1TextView, int param1Int, KeyEvent param1KeyEvent) {
        boolean bool = false;
        // 6 is EditorInfo.IME_ACTION_DONE, which hides the soft keyboard and calls access$6500.
        // Any other action returns false and is left to the default handling.
        if(param1Int == 6) {
            ((InputMethodManager)param1TextView.getContext().getSystemService("input_method")).hideSoftInputFromWindow(param1TextView.getWindowToken(), 0);
            TradeLogin.access$6500(this.this$0);
            bool = true;
        }
        return bool;
    }
}

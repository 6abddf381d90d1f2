/*
 * Handles the Done action of a text field. It hides that field's soft keyboard and runs the outer
 * helper access$6500.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$20 implements TextView.OnEditorActionListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$20(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean bool = false;
        // 6 is EditorInfo.IME_ACTION_DONE. True is returned only here, so other actions keep their
        // default handling.
        if(actionId == 6) {
            ((InputMethodManager)textView.getContext().getSystemService("input_method")).hideSoftInputFromWindow(textView.getWindowToken(), 0);
            TradeLogin.access$6500(this.tradeLogin);
            bool = true;
        }
        return bool;
    }
}

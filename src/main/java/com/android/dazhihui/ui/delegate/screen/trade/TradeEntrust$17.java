/*
 * Hides the code keyboard when the watched view loses focus; gaining focus does nothing here, and
 * a null keyboard is skipped.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.view.View;

final class TradeEntrust$17 implements View.OnFocusChangeListener {
    final TradeEntrust entrust;

    TradeEntrust$17(TradeEntrust tradeEntrust) {
        entrust = tradeEntrust;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (entrust.codeKeyboard != null) {
                entrust.codeKeyboard.hide();
            }
        }
    }
}

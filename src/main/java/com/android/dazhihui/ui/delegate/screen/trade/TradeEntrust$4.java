/*
 * Keeps the quantity keyboard in step with focus: it is shown while the watched view has focus and
 * hidden as soon as focus is lost.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.view.View;

final class TradeEntrust$4 implements View.OnFocusChangeListener {
    final TradeEntrust entrust;

    TradeEntrust$4(TradeEntrust tradeEntrust) {
        entrust = tradeEntrust;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            entrust.quantityKeyboard.show();
        } else {
            entrust.quantityKeyboard.hide();
        }
    }
}

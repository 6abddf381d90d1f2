/*
 * A touch on the quantity area shows the quantity keyboard and focuses quantityEdit; returning
 * false leaves the touch for the view's own handling as well.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

final class TradeEntrust$2 implements View.OnTouchListener {
    final TradeEntrust entrust;

    TradeEntrust$2(TradeEntrust tradeEntrust) {
        entrust = tradeEntrust;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        entrust.quantityKeyboard.show();
        entrust.quantityEdit.requestFocus();
        Functions.logError();
        return false;
    }
}

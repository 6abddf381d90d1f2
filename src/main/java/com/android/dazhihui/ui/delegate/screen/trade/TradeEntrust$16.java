/*
 * Touching the code input shows the code keyboard when one exists and moves focus to the code
 * field; returning false lets the view still handle the touch normally.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

final class TradeEntrust$16 implements View.OnTouchListener {
    final TradeEntrust entrust;

    TradeEntrust$16(TradeEntrust tradeEntrust) {
        entrust = tradeEntrust;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (entrust.codeKeyboard != null) {
            entrust.codeKeyboard.show();
        }
        entrust.codeView.getmEtCode().requestFocus();
        Functions.logError();
        return false;
    }
}

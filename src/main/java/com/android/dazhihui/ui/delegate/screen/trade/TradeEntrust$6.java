/*
 * Confirmation listener with an empty body: accepting that dialog triggers no action from this
 * class.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.widget.ConfirmDialog2;

final class TradeEntrust$6 implements ConfirmDialog2.ConfirmListener {
    final TradeEntrust entrust;

    TradeEntrust$6(TradeEntrust tradeEntrust) {
        entrust = tradeEntrust;
    }

    @Override
    public final void onListener() {
    }
}

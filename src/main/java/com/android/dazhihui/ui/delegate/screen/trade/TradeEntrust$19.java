/*
 * Watches the price text. It updates the displayed total from price and quantity, then either
 * calls requestAvailable or updates requestState.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class TradeEntrust$19 implements TextWatcher {
    final TradeEntrust entrust;

    TradeEntrust$19(TradeEntrust tradeEntrust) {
        entrust = tradeEntrust;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // When tradeFlag is "1" the total is left alone here, because TradeEntrust$20 computes it
        // from the changed text alone in that mode.
        if ((TextUtils.isEmpty(entrust.tradeFlag)) || (!entrust.tradeFlag.equals("1"))) {
            // The total needs a non-empty price other than "." and a non-empty quantity; otherwise
            // the total text is hidden but keeps its layout space.
            if ((text.length() != 0) && (!text.toString().equals(".")) && (entrust.quantityEdit.length() != 0)) {
                String money = TradeEntrust.access$8200(entrust, text.toString(), entrust.quantityEdit.getText().toString()).toString();
                entrust.totalMoneyText.setVisibility(View.VISIBLE);
                entrust.totalMoneyText.setText("￥" + money);
            } else {
                entrust.totalMoneyText.setVisibility(View.INVISIBLE);
            }
        }
        // With autoRequest on, requestAvailable runs on every price change; otherwise only
        // entrustType 0 resets requestState.count to 0 and sets needRequest.
        if (entrust.autoRequest) {
            entrust.requestAvailable();
        } else if (entrust.entrustType == 0) {
            entrust.requestState.count = 0;
            entrust.requestState.needRequest = true;
        }
    }
}

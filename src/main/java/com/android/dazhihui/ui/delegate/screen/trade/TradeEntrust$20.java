/*
 * Watches the quantity text. It shows the total amount when both quantity and price are filled in
 * and the price is not just ".", and hides it otherwise.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class TradeEntrust$20 implements TextWatcher {
    final TradeEntrust entrust;

    TradeEntrust$20(TradeEntrust tradeEntrust) {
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
        if ((text.length() != 0) && (entrust.priceEdit.length() != 0) && (!entrust.priceEdit.getText().toString().equals("."))) {
            // With tradeFlag "1" the total comes from access$8300 with the quantity alone;
            // otherwise access$8200 takes price then quantity, the same call TradeEntrust$19
            // makes.
            String money = (!TextUtils.isEmpty(entrust.tradeFlag)) && (entrust.tradeFlag.equals("1"))
                    ? TradeEntrust.access$8300(entrust, text.toString()).toString()
                    : TradeEntrust.access$8200(entrust, entrust.priceEdit.getText().toString(), text.toString()).toString();
            entrust.totalMoneyText.setVisibility(View.VISIBLE);
            entrust.totalMoneyText.setText("￥" + money);
        } else {
            entrust.totalMoneyText.setVisibility(View.INVISIBLE);
        }
    }
}

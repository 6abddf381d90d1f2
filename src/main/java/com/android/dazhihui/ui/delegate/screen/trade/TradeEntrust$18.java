package com.android.dazhihui.ui.delegate.screen.trade;

import android.text.InputFilter;
import android.text.Spanned;

final class TradeEntrust$18 implements InputFilter {
    final TradeEntrust entrust;

    TradeEntrust$18(TradeEntrust tradeEntrust) {
        entrust = tradeEntrust;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int dotIndex = dest.toString().indexOf(".");
        if (dotIndex >= 0) {
            if (dstart < 5) {
                if (dotIndex >= 5) {
                    return "";
                }
                return null;
            }
            if ((dstart >= 5) &&
                    (dest.length() - dotIndex >= entrust.priceDecimals + 1)) {
                return "";
            }
        } else if ((dstart == 5) &&
                (!source.equals("."))) {
            return "";
        }
        return null;
    }
}

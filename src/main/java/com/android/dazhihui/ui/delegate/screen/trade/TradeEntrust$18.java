/*
 * Input filter that limits a price to five integer digits and priceDecimals fractional digits;
 * returning empty text rejects the edit and returning null accepts it.
 */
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
        // Without a dot, an edit that makes the text longer than five characters is rejected
        // unless the inserted text has a dot: "12345" refuses "6" but accepts ".".
        int dotIndex = dest.toString().indexOf(".");
        if (dotIndex >= 0) {
            if (dstart <= dotIndex) {
                if (dotIndex >= 5) {
                    return "";
                }
                return null;
            }
            // The length minus the replaced span minus dotIndex counts the dot plus the decimals:
            // "12.34" with priceDecimals 2 gives 5-0-2=3, which reaches 3, so one more digit is
            // rejected.
            if ((dstart > dotIndex) &&
                    (dest.length() - (dend - dstart) - dotIndex >= entrust.priceDecimals + 1)) {
                return "";
            }
        } else if ((dest.length() - (dend - dstart) + (end - start) > 5) &&
                (source.toString().indexOf(".") < 0)) {
            return "";
        }
        return null;
    }
}

package com.drateto.sdk.parser;

import android.text.TextUtils;

import com.drateto.sdk.QuoteData;
import com.drateto.sdk.util.NumberParser;
import com.drateto.util.Base93;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The quote field ids. A snapshot quote lists the values in KEYS order; a push sends "id=value"
 * pairs. Prices, volumes and amounts are base93 numbers (prices in the market's smallest unit).
 */
public final class QuoteFields {
    public static final String[] KEYS = {"1", "2", "5", "6", "7", "10", "11", "12", "13", "14", "15", "16", "17", "20", "bs", "os"};

    /** Sets one numeric field; market and subtype must be set first for prices. */
    public static void setField(String id, QuoteData item, String value) {
        int n = Integer.parseInt(id);
        switch (n) {
            case 1: item.code = value; break;
            case 2: item.name = value; break;
            case 5: item.market = value; break;
            case 6: item.subtype = value; break;
            case 7: item.dateTime = value; break;
            case 10: item.preClose = price(value, item); break;
            case 11: item.open = price(value, item); break;
            case 12: item.high = price(value, item); break;
            case 13: item.low = price(value, item); break;
            case 14: item.lastPrice = price(value, item); break;
            case 15: item.volume = NumberParser.formatVolume(Base93.getDecodeNumber(value), item.market, item.subtype); break;
            case 16: item.amount = Base93.getDecodeNumber(value); break;
            case 17: item.tickCursor = Base93.getDecodeNumber(value); break;
            case 20: item.linkedCode = value; break;
            default: break;
        }
    }

    private static String price(String value, QuoteData item) {
        return NumberParser.formatPrice(Base93.getDecodeNumber(value), item.market, item.subtype);
    }

    /** Fills change and change rate from the last price and the previous close. */
    public static void complete(QuoteData item) {
        try {
            BigDecimal last = new BigDecimal(item.lastPrice);
            BigDecimal pre = new BigDecimal(item.preClose);
            BigDecimal change = last.subtract(pre);
            item.change = change.toPlainString();
            item.changeRate = pre.signum() == 0 ? "一"
                    : change.multiply(new BigDecimal(100)).divide(pre, 2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            item.change = "一";
            item.changeRate = "一";
        }
    }

    /** Marks every unknown price "一". */
    public static void format(QuoteData item) {
        item.preClose = mark(item.preClose);
        item.open = mark(item.open);
        item.high = mark(item.high);
        item.low = mark(item.low);
        item.lastPrice = mark(item.lastPrice);
    }

    private static String mark(String price) {
        return TextUtils.isEmpty(price) ? "一" : price;
    }
}

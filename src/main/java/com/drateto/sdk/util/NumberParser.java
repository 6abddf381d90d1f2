package com.drateto.sdk.util;

import android.text.TextUtils;

import com.drateto.sdk.ConfigStore;
import com.drateto.sdk.QuoteData;
import com.drateto.sdk.ServiceConfig;
import com.drateto.sdk.parser.QuoteService;

import java.math.BigDecimal;

/** Number text of the quote data: parsing and formatting by the market config. */
public final class NumberParser {
    /** Whole number, 0 when the text is not one. */
    public static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String text) {
        try {
            return new BigDecimal(text.trim()).longValue();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static double toDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    /** A code with characters other than letters, digits and '.'. */
    public static boolean isSpecialCode(String code) {
        return code != null && !code.matches("[0-9a-zA-Z.]*");
    }

    /** The price scaled down by the market's decimals (ConfigStore "float", default 2). */
    public static String formatPrice(String value, String market, String subtype) {
        if (TextUtils.isEmpty(value)) {
            return "一";
        }
        ServiceConfig config = market == null ? null : ConfigStore.getService(market);
        int digits = config != null && config.floatDigits > 0 ? config.floatDigits : 2;
        try {
            return new BigDecimal(value).movePointLeft(digits).setScale(digits).toPlainString();
        } catch (Exception e) {
            return "一";
        }
    }

    /** The volume in the market's trading unit (ConfigStore "unit"; shares when none). */
    public static String formatVolume(String value, String market, String subtype) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        ServiceConfig config = market == null ? null : ConfigStore.getService(market);
        if (config == null || config.unit <= 1) {
            return value;
        }
        return Long.toString(toLong(value) / config.unit);
    }

    /** True when the newest quote of code names a linked code (e.g. the other listing). */
    public static boolean hasLinkedCode(String code) {
        QuoteData quote = QuoteService.latest(code);
        return quote != null && !TextUtils.isEmpty(quote.linkedCode);
    }
}

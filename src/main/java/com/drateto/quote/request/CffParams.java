/*
 * Holds the parts of a quote data request and turns them into a relative path with a query string,
 * plus the fixed header rows sent with it. The path starts with the shared SymbolTable marketCode,
 * so that field has to be set before buildUrl is called.
 */
package com.drateto.quote.request;

import android.text.TextUtils;

import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.HeaderKeys;
import com.drateto.config.SymbolTable;

public class CffParams {
    private final String tag = CffParams.class.getSimpleName();
    public String period;
    String begin;
    String end;
    public String fields;
    public String symbol;
    public String path;
    private String order;

    public final String buildUrl() {
        StringBuilder paramsBuilder = new StringBuilder();

        paramsBuilder.append("/").append(SymbolTable.getInstance().marketCode).append(path);

        // symbol must be non-null. The replace overwrites the field itself, so a second call to
        // buildUrl sees the already rewritten value.
        if (symbol.contains("")) {
            symbol = symbol.replace("", "");
        }

        paramsBuilder.append("/").append(symbol).append("?");

        // Each parameter is added only when non-empty, always followed by '&'. Values are appended
        // exactly as given.
        if (!TextUtils.isEmpty(begin)) {
            paramsBuilder.append("begin=").append(begin).append("&");
        }

        if (!TextUtils.isEmpty(end)) {
            paramsBuilder.append("end=").append(end).append("&");
        }

        if (!TextUtils.isEmpty(fields)) {
            paramsBuilder.append("select=").append(fields).append("&");
        }

        if (!TextUtils.isEmpty(order)) {
            paramsBuilder.append("order=").append(order).append("&");
        }

        if (!TextUtils.isEmpty(period)) {
            paramsBuilder.append("period=").append(period).append("&");
        }

        String paramsStr = paramsBuilder.toString();
        // Drops one trailing separator: the '&' after the last parameter, or the '?' when no
        // parameter was added. For example, "/M/mink/abc?begin=-301&" becomes
        // "/M/mink/abc?begin=-301".
        if (paramsStr.endsWith("&") || paramsStr.endsWith("?")) {
            paramsStr = paramsStr.substring(0, paramsStr.length() - 1);
        }

        return paramsStr;
    }

    /**
     * Returns name/value pairs. The market code is uppercased only when non-empty, so a null field
     * passes through as the header value.
     */
    public static String[][] buildHeaders() {
        String marketCode = SymbolTable.getInstance().marketCode;
        if (!TextUtils.isEmpty(marketCode)) {
            marketCode = marketCode.toUpperCase();
        }

        return new String[][] {
                {HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken},
                {HeaderKeys.action, "getcff"},
                {HeaderKeys.TYPE, marketCode}
        };
    }
}

/*
 * Requests candlestick bars for a quote and updates the newest bar with the live quote before
 * handing the result back. requestKLine maps a period name to an endpoint path and period
 * parameter, builds a CffParams URL asking for the parser's fields, and sends it with a
 * KLineMergeCallback as the listener. On success the callback parses the body and builds a bar
 * from the quote's current open, high, low and last price. mergeKLine then either folds that bar
 * into the last parsed bar of the same period or appends it. Errors go straight to the caller's
 * callback.
 */
package com.drateto.quote.request;

import android.text.TextUtils;

import com.drateto.sdk.KLineItem;
import com.drateto.sdk.QuoteData;
import com.drateto.config.SymbolTable;
import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.sdk.parser.KLineParser;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.KLineResult;
import com.drateto.sdk.util.NumberParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KLineRequest2 extends BaseRequest {
    public final void requestKLine(QuoteData quote, String period, Callback callback) {
        try {
            new StringBuilder("KLineRequestCff:sendCff: = ").append(quote.code).append(" ").append(period);
        } catch (Exception ignored) {
        }
        KLineParser parser = new KLineParser();
        KLineMergeCallback listener = new KLineMergeCallback(this, parser, quote, period, callback);

        String path = "";
        String periodParam = "";
        // Period names not listed here leave path empty and end in error -4. Names must match
        // exactly, including the trailing space in the day key, which mergeKLine compares in the
        // same form.
        switch (period) {
            case "m1":
                path = "/mink";
                periodParam = "1";
                break;
            case "m5":
                path = "/mink";
                periodParam = "5";
                break;
            case "m15":
                path = "/mink";
                periodParam = "15";
                break;
            case "m30":
                path = "/mink";
                periodParam = "30";
                break;
            case "m60":
                path = "/mink";
                periodParam = "60";
                break;
            case "m120":
                path = "/mink";
                periodParam = "120";
                break;
            case "dayk ":
                path = "/dayk";
                periodParam = "day";
                break;
            case "weekk":
                path = "/dayk";
                periodParam = "";
                break;
            case "monthk":
                path = "/dayk";
                periodParam = "month";
                break;
            case "yeark":
                path = "/dayk";
                periodParam = "year";
                break;
        }

        if (TextUtils.isEmpty(path)) {
            callback.onError(-4, "");
            return;
        }
        StringBuilder fieldsBuilder = new StringBuilder();
        // Joins the parser fields with commas and then cuts off the last comma. An empty fields
        // array would make substring(0, -1) throw.
        String[] fields = parser.fields;
        for (String field : fields) {
            fieldsBuilder.append(field).append(",");
        }

        String fieldParam = fieldsBuilder.toString();
        fieldParam = fieldParam.substring(0, fieldParam.length() - 1);

        CffParams params = new CffParams();

        params.path = path;
        params.symbol = quote.code;
        params.period = periodParam;
        params.fields = fieldParam;

        String begin = "";
        String end = "";
        // TextUtils.isEmpty(null) is true, so the else branch always runs and begin and end are
        // always "-301" and "-1".
        if (!TextUtils.isEmpty(null)) {
            end = "9999999";
            begin = null;
        } else {
            begin = "-" + "301";
            end = "-1";
        }

        params.begin = begin;
        params.end = end;

        // The market argument is normalizeCode's result for a fixed code, separate from the shared
        // marketCode that buildUrl and buildHeaders use.
        String marketCode = SymbolTable.getInstance().normalizeCode("");
        request(marketCode, params.buildUrl(), CffParams.buildHeaders(), listener, "");
    }

    // Merges the live bar into the last bar of the same period, or appends it when a new period starts
    static CopyOnWriteArrayList<KLineItem> mergeKLine(CopyOnWriteArrayList<KLineItem> items, String period, QuoteData quote, KLineItem newBar) {
        // A missing quote code or dateTime, bar list, new bar or bar date returns the list
        // untouched.
        if (quote == null || quote.code == null || quote.code.length() == 0 || quote.dateTime == null) {
            return items;
        }

        if (items == null || newBar == null || newBar.date == null) return items;

        // A new bar with any price field matching this check is dropped, and the list comes back
        // as it was.
        if (newBar.open.equals("") || newBar.low.equals("") || newBar.high.equals("") || newBar.close.equals(""))
            return items;

        // An empty list simply receives the new bar.
        if (items.size() > 0) {
            KLineItem lastBar = items.get(items.size() - 1);
            // Dates are compared as numbers parsed from their strings, so a later date is larger
            // only while both use the same digit layout.
            long currentTime = NumberParser.toLong(newBar.date);
            long lastTime = NumberParser.toLong(lastBar.date);
            if (period.equals("dayk ")) {
                // In the day branch, a bar with the same date replaces the last one only when the
                // volume checks pass. The merged bar keeps the old open and widens high and low
                // but does not sum volume. A later date is appended, and an earlier one is
                // ignored.
                if ((currentTime == lastTime) && (newBar.volume != null) && (lastBar.volume != null) && (!newBar.volume.equalsIgnoreCase("")) && (lastBar.volume.equalsIgnoreCase("")) && (NumberParser.toDouble(newBar.volume) > NumberParser.toDouble(lastBar.volume))) {
                    items.set(items.size() - 1, mergeBar(newBar, lastBar, false));
                } else if (currentTime > lastTime) {
                    items.add(newBar);
                }
            } else if (period.equals("")) {
                // This branch groups bars by the week number from weekOfYear. A ParseException
                // leaves the list unchanged, and an earlier or equal date is ignored.
                if (currentTime > lastTime) {
                    try {
                        int currentWeek = weekOfYear(currentTime);
                        int lastWeek = weekOfYear(lastTime);
                        if (currentWeek == lastWeek) {
                            items.set(items.size() - 1, mergeBar(newBar, lastBar, true));
                        } else {
                            items.add(newBar);
                        }
                    } catch (ParseException ignored) {
                    }
                }
            } else if (period.equals("monthk")) {
                if (currentTime > lastTime) {
                    // Dividing by 100 drops the last two digits, so 12345678 becomes 123456. Two
                    // values that differ only in those digits count as one period and merge with
                    // summed volume and amount.
                    currentTime /= 100L;
                    lastTime /= 100L;
                    if (currentTime == lastTime) {
                        items.set(items.size() - 1, mergeBar(newBar, lastBar, true));
                    } else if (currentTime > lastTime) {
                        items.add(newBar);
                    }
                }
            } else {
                if (period.equals("yeark")) {
                    if (currentTime > lastTime) {
                        // Keeps the two digits just above the last four: 12345678 / 10000 is 1234,
                        // and 1234 % 100 is 34. Only those two digits are compared.
                        currentTime /= 10000L;
                        currentTime %= 100L;
                        lastTime /= 10000L;
                        lastTime %= 100L;
                        if (currentTime == lastTime) {
                            items.set(items.size() - 1, mergeBar(newBar, lastBar, true));
                        } else if (currentTime > lastTime) {
                            items.add(newBar);
                        }
                    }
                }
            }
        } else {
            items.add(newBar);
        }

        return items;
    }

    /**
     * Changes and returns newBar. open comes from the earlier bar, high and low take the wider of
     * the two, and close stays newBar's. With addition, volume is summed as double and amount as
     * long, so volumes 100 and 50 give "150.0".
     */
    private static KLineItem mergeBar(KLineItem newBar, KLineItem bar, boolean addition) {
        newBar.open = bar.open;
        if (NumberParser.toDouble(bar.high) > NumberParser.toDouble(newBar.high)) {
            newBar.high = bar.high;
        }
        if (NumberParser.toDouble(bar.low) < NumberParser.toDouble(newBar.low)) {
            newBar.low = bar.low;
        }

        if (addition) {
            newBar.volume = "" + (NumberParser.toDouble(bar.volume) + NumberParser.toDouble(newBar.volume));
            newBar.amount = "" + (NumberParser.toLong(bar.amount) + NumberParser.toLong(newBar.amount));
        }
        return newBar;
    }

    private static int weekOfYear(long timestamp) throws ParseException {
        // Parses the numeric date as text with the given pattern and reads the week number from a
        // Calendar built for Locale.CHINA, whose locale rules set the week boundaries.
        SimpleDateFormat format = new SimpleDateFormat("");
        Date parse = format.parse(Long.toString(timestamp));
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(parse);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Carries the quote, period and caller callback into the asynchronous response. merge is
     * always true, as the constructor sets it.
     */
    static final class KLineMergeCallback implements ResponseCallback {
        final QuoteData quote;
        final boolean merge;
        final KLineRequest2 request;
        final String period;
        final Callback callback;

        KLineMergeCallback(KLineRequest2 request, KLineParser parser, QuoteData quote, String period, Callback callback) {
            this.request = request;
            this.parser = parser;
            this.quote = quote;
            this.merge = true;
            this.period = period;
            this.callback = callback;
        }

        final KLineParser parser;

        @Override
        public final void onSuccess(HttpResponse2 response) {
            // The quote's market and subtype are passed to the parser together with the response
            // body.
            KLineResult result = this.parser.parse(response.body, this.quote.market, this.quote.subtype);
            if (this.merge) {
                KLineItem today = new KLineItem();
                try {
                    // The first eight characters of dateTime form the bar date. A null or shorter
                    // dateTime throws and lands in the catch, which falls back to the last parsed
                    // bar or to null.
                    today.date = this.quote.dateTime.substring(0, 8);
                    today.open = this.quote.open;
                    today.high = this.quote.high;
                    today.low = this.quote.low;
                    today.close = this.quote.lastPrice;
                    // Null, empty, "--" and "-" volumes become "0", so the later numeric parsing
                    // sees a number.
                    today.volume = (((this.quote.volume == null) || (this.quote.volume.equals("")) || (this.quote.volume.equals("--")) || (this.quote.volume.equals("-"))) ? "0" : this.quote.volume);

                    today.amount = ((this.quote.amount == null) || (this.quote.amount.equals("")) ? "0" : this.quote.amount);

                    // If any price is missing, the last parsed bar stands in for the live bar.
                    // Because it carries the same date and volume, mergeKLine finds nothing later
                    // and leaves the list as it is.
                    if (((today.open.equals("")) || (today.low.equals("")) || (today.high.equals("")) || (today.close.equals(""))) && (result.items != null) && (result.items.size() > 0)) {
                        today = result.items.get(result.items.size() - 1);
                    }
                } catch (Exception e) {
                    if (result.items != null && result.items.size() > 0) {
                        today = result.items.get(result.items.size() - 1);
                    } else {
                        today = null;
                    }
                }
                // When result.items or today is null, mergeKLine returns result.items unchanged.
                result.items = KLineRequest2.mergeKLine(result.items, this.period, this.quote, today);
            }
            this.callback.onSuccess(result);
        }

        @Override
        public final void onError(int code, String message) {
            this.callback.onError(code, message);
        }
    }
}

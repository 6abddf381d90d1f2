/*
 * Continues a chart request once the follow-up request answers. The stored bars are merged with
 * the live bar and the quote through KLineRequest.mergeKLine for the period, and the merged result
 * goes to the caller. The reply body itself is never read, and an error ends the chain by passing
 * the error on.
 */
package com.drateto.quote.request;

import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.sdk.KLineItem;
import com.drateto.sdk.QuoteData;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.KLineResult;

/** After the ex-rights check of a day/week/month/year chart: merges the live bar and reports. */
final class KLineResultCallback implements ResponseCallback {
    final KLineRequest request;
    final int mode;
    final KLineItem bar;
    final QuoteData quote;
    final String code;
    final String type;
    final KLineResult result;
    final String period;
    final Callback callback;

    KLineResultCallback(KLineRequest request, int mode, KLineItem bar, QuoteData quote, String code, String type,
            KLineResult result, String period, Callback callback) {
        this.request = request;
        this.mode = mode;
        this.bar = bar;
        this.quote = quote;
        this.code = code;
        this.type = type;
        this.result = result;
        this.period = period;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(HttpResponse2 response) {
        // The items are replaced on the same result object, so the caller receives the merged
        // list.
        result.items = KLineRequest.mergeKLine(result.items, period, quote, bar);
        callback.onSuccess(result);
    }

    @Override
    public final void onError(int code, String message) {
        callback.onError(code, message);
    }
}

package com.drateto.quote.request;

import com.drateto.sdk.KLineItem;
import com.drateto.sdk.QuoteData;
import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.sdk.parser.KLineParser;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.KLineResult;

final class KLineRequest2$1 implements ResponseCallback {
    final QuoteData quote;
    final boolean merge;
    final KLineRequest2 request;
    final String period;
    final Callback callback;

    KLineRequest2$1(KLineRequest2 request, KLineParser parser, QuoteData quote, String period, Callback callback) {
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
        KLineResult result = this.parser.parse(response.body, this.quote.market, this.quote.subtype);
        if (this.merge) {
            KLineItem today = new KLineItem();
            try {
                today.date = this.quote.dateTime.substring(0, 8);
                today.open = this.quote.open;
                today.high = this.quote.high;
                today.low = this.quote.low;
                today.close = this.quote.lastPrice;
                today.volume = (((this.quote.volume == null) || (this.quote.volume.equals("")) || (this.quote.volume.equals("--")) || (this.quote.volume.equals("-"))) ? "0" : this.quote.volume);

                today.amount = ((this.quote.amount == null) || (this.quote.amount.equals("")) ? "0" : this.quote.amount);

                if (((today.open.equals("")) || (today.low.equals("")) || (today.high.equals("")) || (today.close.equals(""))) && (result.items != null) && (result.items.size() > 0)) {
                    today = result.items.get(result.items.size() - 1);
                }
            } catch (Exception e) {
                if (result.items.size() > 0) {
                    today = result.items.get(result.items.size() - 1);
                } else {
                    today = null;
                }
            }
            result.items = KLineRequest2.mergeKLine(result.items, this.period, this.quote, today);
        }
        this.callback.onSuccess(result);
    }

    @Override
    public final void onError(int code, String message) {
        this.callback.onError(code, message);
    }
}

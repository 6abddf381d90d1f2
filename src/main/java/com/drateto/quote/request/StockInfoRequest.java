/*
 * Parses a stock info response for the code and market the request was issued with. The parsed
 * result, plus any "params" response header, goes to the caller's callback, and errors pass
 * through unchanged.
 */
package com.drateto.quote.request;

import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.sdk.parser.QuoteService;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.StockResponse;

public final class StockInfoRequest extends BaseRequest {

    public static final class StockInfoCallback implements ResponseCallback {
        final String market;
        final StockInfoRequest owner;
        final String code;
        final Callback callback;

        public StockInfoCallback(StockInfoRequest owner, String code, String market, Callback callback) {
            this.owner = owner;
            this.code = code;
            this.market = market;
            this.callback = callback;
        }

        @Override
        public final void onSuccess(HttpResponse2 response) {
            StockResponse result;
            // Keeps only the text after the first '.', so "ab.123" becomes "123". Without a dot,
            // indexOf returns -1 and the whole lowercased code is kept.
            String codeHasKey = this.code.toLowerCase().trim();
            int dotIdx = codeHasKey.indexOf(".");
            String pureCode = codeHasKey.substring(dotIdx + 1);

            result = QuoteService.parseStockInfo(response.body, pureCode, market);

            // Headers may be absent, and then params keeps whatever value the parser gave it.
            if (response.headers != null) {
                result.params = response.headers.get("params");
            }
            this.callback.onSuccess(result);
        }

        @Override
        public final void onError(int code, String message) {
            this.callback.onError(code, message);
        }
    }
}

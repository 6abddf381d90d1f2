package com.drateto.quote.request;

import com.drateto.sdk.response.Callback;

/** Requests sent straight to one address (the echo servers). */
public class HttpClient2 extends BaseRequest {
    /** Also told which address answered and whether it did. */
    public interface HttpListener extends Callback {
        void onResult(String url, boolean success);
    }
}

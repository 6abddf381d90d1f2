package com.drateto.quote.request;

import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.Response;

/** Reports a log upload's outcome to the uploader's callback. */
public final class SyncRequest$1 implements ResponseCallback {
    final SyncRequest request;
    final Callback callback;

    public SyncRequest$1(SyncRequest request, Callback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(HttpResponse2 response) {
        callback.onSuccess(new Response());
    }

    @Override
    public final void onError(int code, String message) {
        callback.onError(code, message);
    }
}

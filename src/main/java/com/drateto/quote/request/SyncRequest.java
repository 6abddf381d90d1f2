package com.drateto.quote.request;

import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.Response;

/** A log upload; result names the task that sends it. */
public class SyncRequest {
    public String result;

    /** Reports a log upload's outcome to the uploader's callback. */
    public static final class UploadCallback implements ResponseCallback {
        final SyncRequest request;
        final Callback callback;

        public UploadCallback(SyncRequest request, Callback callback) {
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
}

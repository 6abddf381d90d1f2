/*
 * Forwards each reply and each error of a request, unchanged, to the next callback in the chain,
 * and keeps the requester that sent it.
 */
package com.drateto.quote.request;

import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;

/** Hands a request's reply to the callback that continues the work. */
final class HttpRequestCallback implements ResponseCallback {
    final BaseRequest requester;
    final ResponseCallback next;

    HttpRequestCallback(BaseRequest requester, ResponseCallback next) {
        this.requester = requester;
        this.next = next;
    }

    @Override
    public final void onSuccess(HttpResponse2 response) {
        next.onSuccess(response);
    }

    @Override
    public final void onError(int code, String message) {
        // The code and message reach the next callback as given.
        next.onError(code, message);
    }
}

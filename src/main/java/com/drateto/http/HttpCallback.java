package com.drateto.http;

/** Outcome of a request task, before the SDK decides on retries. */
public interface HttpCallback {
    void onSuccess(HttpResponse2 response);

    void onFailure(HttpResponse2 response);
}

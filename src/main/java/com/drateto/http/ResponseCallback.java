package com.drateto.http;

/** Final outcome of an SDK HTTP request. */
public interface ResponseCallback {
    void onSuccess(HttpResponse2 response);

    void onError(int code, String message);
}

package com.drateto.sdk.response;

/** Result of an SDK request. */
public interface Callback {
    void onSuccess(Response response);

    void onError(int code, String message);
}

/*
 * Hands a ping outcome to PingController. Success and error both call getAuthPingIp with the
 * stored request and differ only in the success flag; the response, error code and message are not
 * read.
 */
package com.drateto.ping;

import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.Response;
import com.drateto.sdk.model.PingRequest;

final class AuthPingCallback implements Callback {
    final PingController controller;
    final PingRequest request;

    AuthPingCallback(PingController controller, PingRequest request) {
        this.controller = controller;
        this.request = request;
    }

    @Override
    public final void onSuccess(Response response) {
        this.controller.getAuthPingIp(request, true);
    }

    @Override
    public final void onError(int code, String message) {
        this.controller.getAuthPingIp(request, false);
    }
}

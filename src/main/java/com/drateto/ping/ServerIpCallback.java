/*
 * Passes a ping request's outcome on to the controller: both success and failure call
 * getServerPingIp with the same request, and the flag tells which one happened. The response and
 * the error code and message are not passed on.
 */
package com.drateto.ping;

import com.drateto.sdk.model.PingRequest;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.Response;

/** A server-list ping's outcome: reorders (success) or prunes (failure) the address. */
final class ServerIpCallback implements Callback {
    final PingController controller;
    final PingRequest request;

    ServerIpCallback(PingController controller, PingRequest request) {
        this.controller = controller;
        this.request = request;
    }

    @Override
    public final void onSuccess(Response response) {
        controller.getServerPingIp(request, true);
    }

    @Override
    public final void onError(int code, String message) {
        controller.getServerPingIp(request, false);
    }
}

/*
 * Adapts the HTTP layer's callbacks for a request tracked by NetworkManager: on success it tags
 * the response with market and URL, clears the pending-task entry and forwards to the request's
 * own callback; on failure it hands off to NetworkManager.handleRequestError for reporting or
 * server switching.
 */
package com.drateto.http;

public final class RequestCallback implements HttpCallback {
    final NetworkManager manager;
    final HttpRequest request;

    public RequestCallback(NetworkManager networkManager, HttpRequest httpRequest) {
        manager = networkManager;
        request = httpRequest;
    }

    @Override
    public final void onSuccess(HttpResponse2 httpResponse2) {
        String tag = this.manager.TAG;
        new StringBuilder("NetworkManager:callback: [hsssss]=").append(this.request.url).append(" ").append(this.request.path);
        try {
            // Strips every "l2" from the market, so "shl2" is reported as "sh"; if the market is
            // null the exception is swallowed and the response market is left unchanged.
            httpResponse2.market = this.request.market.replace("l2", "");
        } catch (Exception e) {
        }
        httpResponse2.url = this.request.url;
        // Removing the pending entry before forwarding means a later error for this id can no
        // longer find a task to retry.
        if (((Runnable) this.manager.pendingTasks.get(httpResponse2.requestId)) != null) {
            this.manager.pendingTasks.remove(httpResponse2.requestId);
        }
        String callbackTag = this.manager.TAG;
        new StringBuilder("NetworkManager:callback: [dddddd]=").append(httpResponse2);
        try {
            this.request.callback.onSuccess(httpResponse2);
        } catch (Exception e2) {
        }
    }

    @Override
    public final void onFailure(HttpResponse2 httpResponse2) {
        try {
            this.manager.handleRequestError(httpResponse2, this.request);
        } catch (Exception e) {
        }
    }
}

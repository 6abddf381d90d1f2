/*
 * Callback for POST tasks that switches servers on failure: success forwards the response and
 * removes the task from WorkerPool, while failure rotates the market's server through
 * ServerIpManager and re-executes the same task against the new address. The request is reported
 * as failed when no different address is returned or when switching throws.
 */
package com.drateto.http;

import android.text.TextUtils;

public final class ServerSwitchCallback implements HttpCallback {
    final NetworkManager manager;
    final HttpPostTask task;
    final HttpRequest request;

    public ServerSwitchCallback(NetworkManager networkManager, HttpPostTask httpPostTask, HttpRequest httpRequest) {
        manager = networkManager;
        task = httpPostTask;
        request = httpRequest;
    }

    @Override
    public final void onSuccess(HttpResponse2 httpResponse2) {
        httpResponse2.callback.onSuccess(httpResponse2);
        WorkerPool.remove(task);
    }

    @Override
    public final void onFailure(HttpResponse2 httpResponse2) {
        try {
            ServerIpManager.getInstance().changeServerIp(request.market, request.url);
        } catch (Exception e) {
        }
        // Looks up the next address using request.version as the path, unlike the GET retry, which
        // derives the path from the URL.
        String serverAddress = ServerIpManager.getInstance().getServerAddress(request.market, request.version);
        try {
            // An empty address or the current URL means there is nowhere else to go, so the error
            // is delivered and the task dropped.
            if (TextUtils.isEmpty(serverAddress) || serverAddress.equals(request.url)) {
                httpResponse2.callback.onError(httpResponse2.code, httpResponse2.message);
                WorkerPool.remove(task);
            } else {
                // Updates the shared request in place so the re-executed task posts to the new
                // server.
                request.url = serverAddress;
                WorkerPool.execute(task);
            }
        } catch (Exception e2) {
            httpResponse2.callback.onError(httpResponse2.code, httpResponse2.message);
            WorkerPool.remove(task);
        }
    }
}

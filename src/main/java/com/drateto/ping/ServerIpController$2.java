package com.drateto.ping;

import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.HeaderKeys;
import com.drateto.http.IpRefreshScheduler;
import com.drateto.quote.request.IpRequester;
import com.drateto.sdk.response.Callback;

/**
 * Scheduled refresh of the server list. It is skipped while a previous refresh has not completed.
 */
public final class ServerIpController$2 implements IpRefreshScheduler.RefreshTask {
    final ServerIpController controller;

    public ServerIpController$2(ServerIpController controller) {
        this.controller = controller;
    }

    @Override
    public final void execute() {
        if (controller.inProgress) return;
        // Set before the request is sent. ServerIpController$3 must reach completionListener on
        // every path, or no later refresh runs.
        controller.inProgress = true;
        if (controller.callback == null) {
            // Created once and reused by every later refresh.
            controller.callback = new ServerIpController$3(controller);
        }
        IpRequester requester = controller.requester;
        Callback callback = controller.callback;
        IpRequester.ServerListCallback wrappedCallback = new IpRequester.ServerListCallback(requester,
                callback);
        requester.request("pb", "/service/getAppServerIP",
                new String[][] {
                        {HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken},
                        {HeaderKeys.appHeader,
                                "00663_" + DeviceInfo.platform
                                        + "_" + DeviceInfo.packageName}
                }, wrappedCallback);
    }
}

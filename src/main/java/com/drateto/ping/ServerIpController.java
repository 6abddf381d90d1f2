/*
 * Refreshes the server address lists on a schedule and pings the servers found, letting one
 * refresh run at a time. ServerListRefresher sets the singleton's inProgress flag before
 * requesting the list, and completionListener clears it when a ping round ends or is skipped.
 * ServerListReplyHandler picks what to ping. Offline mode, an unchanged or missing server
 * timestamp, and request errors all ping the stored lists of markets marked in
 * ServerIpManager.marketStates. A new timestamp stores the new lists and pings all of them.
 * fillIpList is the shared step that turns stored lists into ping requests.
 */
package com.drateto.ping;

import com.drateto.sdk.DeviceInfo;
import com.drateto.http.IpRefreshScheduler;
import com.drateto.http.ServerIpManager;
import com.drateto.quote.request.IpRequester;
import com.drateto.sdk.HeaderKeys;
import com.drateto.sdk.model.PingRequest;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.Response;
import com.drateto.sdk.response.ServerResponse;
import com.drateto.sdk.util.IpList;
import com.drateto.sdk.util.KeyValueStore;
import com.drateto.store.AppPrefs;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerIpController {
    private final String tag = ServerIpController.class.getSimpleName();
    /**
     * volatile so that a thread passing the unlocked check in getInstance sees a fully built
     * controller.
     */
    private static volatile ServerIpController instance;
    IpRequester requester = new IpRequester();
    Callback callback;
    /**
     * Handed to every PingController this class creates, and also called directly when there is
     * nothing to ping. It clears inProgress so the next scheduled refresh can run.
     */
    PingController.PingCallback completionListener = new PingController.PingCallback() {
        @Override
        public void onComplete() {
            ServerIpController.this.inProgress = false;
        }
    };
    /**
     * True while a list request or its ping round is outstanding; read and set by
     * ServerListRefresher.execute.
     */
    boolean inProgress;

    private ServerIpController() {
    }

    /**
     * Checks once without the lock and again inside it, so concurrent first calls still create a
     * single instance.
     */
    public static ServerIpController getInstance() {
        if (instance == null) {
            synchronized (ServerIpController.class) {
                if (instance == null) {
                    instance = new ServerIpController();
                }
            }
        }
        return instance;
    }

    /**
     * For each market whose state value is non-null and non-empty, looks up that market's
     * addresses in allServerIp and passes any it finds to target.addIps. Markets without stored
     * addresses are skipped. A null or empty state map adds nothing.
     */
    static void fillIpList(String allServerIp, IpList target, ConcurrentHashMap<String, String> marketStateMap) {
        if (marketStateMap == null || marketStateMap.isEmpty()) return;
        for (Map.Entry<String, String> entry : marketStateMap.entrySet()) {
            if (entry.getValue() == null || entry.getValue().equals("")) continue;
            String market = entry.getKey();
            // String.replace removes every "tcp" in the key, so a state entry "hktcp" looks up
            // addresses under "hk". Two entries that reduce to the same key both call addIps with
            // it.
            String cleanKey = market.contains("tcp") ? market.replace("tcp", "") : market;
            ServerIpManager sm = ServerIpManager.getInstance();
            String[] ips = ServerIpManager.getIpsFromData(cleanKey, allServerIp);
            if (ips != null && ips.length > 0) {
                target.addIps(cleanKey, ips);
            }
            try {
                StringBuilder logMsg = new StringBuilder(
                        "GetServerIpController:initLevel: [ips, map, size, infoLevelStatusMap]=")
                                .append(marketStateMap.size())
                                .append(" ")
                                .append(entry.getValue())
                                .append("  ")
                                .append(entry.getKey())
                                .append("  ")
                                .append(DeviceInfo.getApiVersion());
            } catch (Exception logEx) {
            }
        }
    }

    /**
     * Task run by IpRefreshScheduler. A run that finds a refresh still in progress returns without
     * doing anything.
     */
    public static final class ServerListRefresher implements IpRefreshScheduler.RefreshTask {
        final ServerIpController controller;

        public ServerListRefresher(ServerIpController controller) {
            this.controller = controller;
        }

        @Override
        public final void execute() {
            if (controller.inProgress) return;
            // Set before the request is sent. ServerListReplyHandler must reach completionListener on
            // every path, or no later refresh runs.
            controller.inProgress = true;
            // The reply handler is created on the first run and reused by every later run.
            if (controller.callback == null) {
                controller.callback = new ServerListReplyHandler(controller);
            }
            IpRequester requester = controller.requester;
            Callback callback = controller.callback;
            IpRequester.ServerListCallback wrappedCallback = new IpRequester.ServerListCallback(requester,
                    callback);
            // Requests the full server list from the "pb" servers. It sends the current token and
            // an app header built from the fixed prefix, the platform and the package name.
            requester.request("pb", "/service/getAppServerIP",
                    new String[][] {
                            {HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken},
                            {HeaderKeys.appHeader,
                                    "00663_" + DeviceInfo.platform
                                            + "_" + DeviceInfo.packageName}
                    }, wrappedCallback);
        }
    }

    /**
     * Turns the server list reply, or a request error, into one ping round, or ends the refresh at
     * once when there is nothing to ping. Every branch hands completionListener to the
     * PingController or calls it directly.
     */
    static final class ServerListReplyHandler implements Callback {
        final ServerIpController controller;

        ServerListReplyHandler(ServerIpController controller) {
            this.controller = controller;
        }

        @Override
        public final void onSuccess(Response response) {
            PingController pingController;
            // Offline mode ignores the reply and pings the stored lists, the same way as the
            // unchanged-timestamp case below.
            if (DeviceInfo.offlineMode) {
                String allServerIp = AppPrefs.instance().getAllServerIp();
                new StringBuilder("GetServerIpController:pingGetServerIp: [lllll]=")
                        .append(DeviceInfo.getApiVersion());
                IpList knownIps = new IpList();
                ServerIpController.fillIpList(allServerIp, knownIps,
                        ServerIpManager.getInstance().marketStates);
                new StringBuilder("GetServerIpControll[per:pingGetServerIp: [1111]=")
                        .append(knownIps.size());
                // With nothing to ping, the round is ended at once so inProgress is cleared.
                if (knownIps.size() > 0) {
                    new StringBuilder("GetServerIpController:pingGetServerIp: [222]=")
                            .append(knownIps.size());
                    pingController = new PingController();
                    pingController.callback = controller.completionListener;
                    // The count passed is the number of ping requests. The flag is false on every
                    // path that pings stored lists and true only after a new list has been saved.
                    pingController.startPing(knownIps.size(), false);
                    for (PingRequest pingReq : knownIps) {
                        pingController.pingGetServerIp(pingReq);
                    }
                } else {
                    controller.completionListener.onComplete();
                }
            } else {
                // A null response still reaches the stored-list branch below, since the logging
                // try block swallows the null access.
                ServerResponse serverResponse = (ServerResponse) response;
                String savedTimestamp = AppPrefs.instance().getServerIpTimestamp(
                        ServerIpManager.context);
                try {
                    StringBuilder builder = new StringBuilder(
                            "GetServerIpController: callback: [quotehhh66666]= ")
                            .append(savedTimestamp)
                            .append(" ")
                            .append(serverResponse.serverTimestamp);
                } catch (Exception e) {
                }
                // An unchanged timestamp means the stored server list is still current.
                if (serverResponse == null || serverResponse.serverTimestamp == null
                        || savedTimestamp.equals(serverResponse.serverTimestamp)) {
                    String allServerIpAlt = AppPrefs.instance().getAllServerIp();
                    new StringBuilder("GetServerIpController:pingGetServerIp: [lllll]=")
                            .append(DeviceInfo.getApiVersion());
                    IpList knownIpsAlt = new IpList();
                    ServerIpController.fillIpList(allServerIpAlt, knownIpsAlt,
                            ServerIpManager.getInstance().marketStates);
                    new StringBuilder("GetServerIpControll[per:pingGetServerIp: [1111]=")
                            .append(knownIpsAlt.size());
                    if (knownIpsAlt.size() > 0) {
                        new StringBuilder("GetServerIpController:pingGetServerIp: [222]=")
                                .append(knownIpsAlt.size());
                        pingController = new PingController();
                        pingController.callback = controller.completionListener;
                        pingController.startPing(knownIpsAlt.size(), false);
                        for (PingRequest req : knownIpsAlt) {
                            pingController.pingGetServerIp(req);
                        }
                    } else {
                        controller.completionListener.onComplete();
                    }
                } else {
                    try {
                        StringBuilder builder = new StringBuilder(
                                "GetServerIpController: callback: [quotehhhsssz]=")
                                .append(ServerIpManager.getInstance().marketStates.size())
                                .append("  ttt  ")
                                .append(savedTimestamp.equals(serverResponse.serverTimestamp));
                    } catch (Exception e) {
                    }
                    // The new lists form a table keyed by market. Its "auth" entry, if present, is
                    // installed at once as the auth server list.
                    Hashtable serverIpMap = serverResponse.serverIps;
                    String[] auth = serverIpMap == null ? null : (String[]) serverIpMap.get("auth");
                    if (auth != null) {
                        ServerIpManager.getInstance().setAuthServers(auth);
                    }
                    // The new timestamp and the serialized lists are saved before pinging, so the
                    // next refresh compares against this timestamp.
                    if (response != null && serverIpMap != null) {
                        AppPrefs.instance().setServerIpTimestamp(ServerIpManager.context,
                                serverResponse.serverTimestamp);
                        String serialized = ServerIpManager.getInstance()
                                .serializeServerIps(serverIpMap);
                        AppPrefs.instance();
                        KeyValueStore kvStore = new KeyValueStore(ServerIpManager.context,
                                "All_ServerIP");
                        kvStore.putString("All_ServerIP", serialized);
                        // Parses back the text just saved and pings every market in it, not only
                        // the markets marked in marketStates.
                        IpList parsedIps = ServerIpManager.getInstance()
                                .parseServerIps(serialized);
                        pingController = new PingController();
                        pingController.callback = controller.completionListener;
                        pingController.startPing(parsedIps.size(), true);
                        for (PingRequest pingReq : parsedIps) {
                            pingController.pingGetServerIp(pingReq);
                        }
                    } else {
                        // A reply without a server table stores nothing and ends the round without
                        // pinging.
                        controller.completionListener.onComplete();
                    }
                }
            }
        }

        @Override
        public final void onError(int errorCode, String errorMsg) {
            try {
                String knownAll = AppPrefs.instance().getAllServerIp();
                new StringBuilder("GetServerIpController:pingGetServerIp: [lllll]=")
                        .append(DeviceInfo.getApiVersion());
                IpList ipList = new IpList();
                ServerIpController.fillIpList(knownAll, ipList,
                        ServerIpManager.getInstance().marketStates);
                new StringBuilder("GetServerIpControll[per:pingGetServerIp: [1111]=")
                        .append(ipList.size());
                if (ipList.size() > 0) {
                    new StringBuilder("GetServerIpController:pingGetServerIp: [222]=")
                            .append(ipList.size());
                    PingController pinger = new PingController();
                    pinger.callback = controller.completionListener;
                    pinger.startPing(ipList.size(), false);
                    for (PingRequest req : ipList) {
                        pinger.pingGetServerIp(req);
                    }
                } else {
                    controller.completionListener.onComplete();
                }
            } catch (Exception e) {
                controller.completionListener.onComplete();
            }
        }
    }
}

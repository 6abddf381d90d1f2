package com.drateto.ping;

import com.drateto.sdk.DeviceInfo;
import com.drateto.http.ServerIpManager;
import com.drateto.quote.request.IpRequester;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.util.IpList;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton. inProgress blocks overlapping server-list refreshes and is cleared only through
 * completionListener.
 */
public class ServerIpController {
    private final String tag = ServerIpController.class.getSimpleName();
    private static volatile ServerIpController instance;
    IpRequester requester = new IpRequester();
    Callback callback;
    PingController.PingCallback completionListener = new PingController.PingCallback() {
        @Override
        public void onComplete() {
            ServerIpController.this.inProgress = false;
        }
    };
    boolean inProgress;

    private ServerIpController() {
    }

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
     * Adds addresses for each market with a non-empty state. "tcp" is removed from the key, so
     * "xtcp" and "x" land under the same key in target. A null or empty map adds nothing.
     */
    static void fillIpList(String allServerIp, IpList target, ConcurrentHashMap<String, String> marketStateMap) {
        if (marketStateMap == null || marketStateMap.isEmpty()) return;
        for (Map.Entry<String, String> entry : marketStateMap.entrySet()) {
            if (entry.getValue() == null || entry.getValue().equals("")) continue;
            String market = entry.getKey();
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
}

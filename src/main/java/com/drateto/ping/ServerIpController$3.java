package com.drateto.ping;

import com.drateto.sdk.DeviceInfo;
import com.drateto.http.ServerIpManager;
import com.drateto.sdk.model.PingRequest;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.Response;
import com.drateto.sdk.response.ServerResponse;
import com.drateto.store.AppPrefs;
import com.drateto.sdk.util.IpList;
import com.drateto.sdk.util.KeyValueStore;

import java.util.Hashtable;

/**
 * Handles the server-list reply. Each path either starts a ping round whose completion clears
 * inProgress or calls onComplete directly.
 */
final class ServerIpController$3 implements Callback {
    final ServerIpController controller;

    ServerIpController$3(ServerIpController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSuccess(Response response) {
        PingController pingController;
        // Offline mode ignores the reply and pings the stored list, filtered by the current market
        // states.
        if (DeviceInfo.offlineMode) {
            String allServerIp = AppPrefs.instance().getAllServerIp();
            new StringBuilder("GetServerIpController:pingGetServerIp: [lllll]=")
                    .append(DeviceInfo.getApiVersion());
            IpList knownIps = new IpList();
            ServerIpController.fillIpList(allServerIp, knownIps,
                    ServerIpManager.getInstance().marketStates);
            new StringBuilder("GetServerIpControll[per:pingGetServerIp: [1111]=")
                    .append(knownIps.size());
            if (knownIps.size() > 0) {
                new StringBuilder("GetServerIpController:pingGetServerIp: [222]=")
                        .append(knownIps.size());
                pingController = new PingController();
                pingController.callback = controller.completionListener;
                // false is passed for stored lists. Only a freshly downloaded list passes true.
                pingController.startPing(knownIps.size(), false);
                for (PingRequest pingReq : knownIps) {
                    pingController.pingGetServerIp(pingReq);
                }
            } else {
                controller.completionListener.onComplete();
            }
        } else {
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
                // New auth addresses are applied even when the rest of the map is not stored
                // below.
                Hashtable serverIpMap = serverResponse.serverIps;
                String[] auth = serverIpMap == null ? null : (String[]) serverIpMap.get("auth");
                if (auth != null) {
                    ServerIpManager.getInstance().setAuthServers(auth);
                }
                // Only a changed timestamp with a server map is saved. The timestamp is written
                // first, then the serialized list, and then the parsed list is pinged.
                if (response != null && serverIpMap != null) {
                    AppPrefs.instance().setServerIpTimestamp(ServerIpManager.context,
                            serverResponse.serverTimestamp);
                    String serialized = ServerIpManager.getInstance()
                            .serializeServerIps(serverIpMap);
                    AppPrefs.instance();
                    KeyValueStore kvStore = new KeyValueStore(ServerIpManager.context,
                            "All_ServerIP");
                    kvStore.putString("All_ServerIP", serialized);
                    IpList parsedIps = ServerIpManager.getInstance()
                            .parseServerIps(serialized);
                    pingController = new PingController();
                    pingController.callback = controller.completionListener;
                    pingController.startPing(parsedIps.size(), true);
                    for (PingRequest pingReq : parsedIps) {
                        pingController.pingGetServerIp(pingReq);
                    }
                } else {
                    controller.completionListener.onComplete();
                }
            }
        }
    }

    @Override
    public final void onError(int errorCode, String errorMsg) {
        // On failure the stored list is used instead. Any exception still calls onComplete, so
        // inProgress is cleared.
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

/*
 * Reorders or prunes the per-market server IP lists in ServerIpManager from ping results, then
 * ends the ping round and decides whether TCP must reconnect. A result reaches getServerPingIp or
 * getAuthPingIp with its request and a success flag. Success moves the pinged ip to the end of
 * each market's list, failure removes it, and each market gets a pingsuccess or pingfail state
 * event. getServerPingIp then calls finishPing, which asks the AuthChecker session whether the
 * round is done and calls connectTcp. getAuthPingIp calls finishPingRound, which posts polling or
 * finish events. connectTcp sets session to null, and after that finishPing does nothing.
 */
package com.drateto.ping;

import android.text.TextUtils;

import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.api.ServerIpRequest;
import com.drateto.event.EventBus;
import com.drateto.event.MessageEvent;
import com.drateto.event.ResultEvent;
import com.drateto.http.IpRefreshScheduler;
import com.drateto.http.ServerIpManager;
import com.drateto.http.TcpManager;
import com.drateto.sdk.model.PingRequest;
import com.drateto.quote.request.PollingStartEvent;
import com.drateto.store.AppPrefs;
import com.drateto.sdk.util.AuthChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class PingController {
    private final String tag = PingController.class.getSimpleName();
    /**
     * When set, it is notified once in finishPing, after connectTcp.
     */
    PingCallback callback;
    /**
     * Its counter and check() gate both finishPing and finishPingRound. It becomes null after
     * connectTcp or after a failing finishPing.
     */
    AuthChecker session = new AuthChecker();
    /**
     * Set by startPing. It makes connectTcp post the TCP event even when no level-2 list was
     * restored.
     */
    boolean forceConnect;
    /**
     * Chooses, in finishPingRound, between starting polling and posting PingFinishEvent.
     */
    boolean polling;

    /**
     * The retry count goes to the session checker, and forceConnect is kept for connectTcp.
     */
    public final void startPing(int retryCount, boolean forceConnect) {
        session.setRetryCount(retryCount);
        this.forceConnect = forceConnect;
    }

    /**
     * With no ips there is nothing to ping, so the round goes straight to finishPing. Otherwise
     * the result arrives through ServerIpCallback.
     */
    public final void pingGetServerIp(PingRequest request) {
        new StringBuilder("PingController:pingGetServerIp: [market, ips]=").append(request.market).append(" ").append(request.ips);
        if (TextUtils.isEmpty(request.ips)) {
            this.finishPing();
        } else {
            String ips = request.ips;
            com.drateto.quote.request.PingRequest pingTask = new com.drateto.quote.request.PingRequest();
            pingTask.ping(ips, new ServerIpCallback(this, request));
        }
    }

    /**
     * Connects only when the counter is positive and check() passes; otherwise it waits for a
     * later result. If anything throws, TCP connects anyway and session is dropped, so later calls
     * skip this step.
     */
    private void finishPing() {
        try {
            if (this.session != null) {
                AuthChecker checker = this.session;
                if (checker.counter.get() > 0 && this.session.check()) {
                    this.connectTcp();
                    if (this.callback != null) {
                        this.callback.onComplete();
                    }
                }
            }
        } catch (Exception e) {
            this.connectTcp();
            this.session = null;
        }
    }

    private void connectTcp() {
        boolean reconnect = false;
        try {
            new StringBuilder("PingController:connectTcp: []= ").append(ServerIpManager.getInstance().marketStates.size());
        } catch (Exception ignored) {
        }

        Iterator<Map.Entry<String, String>> iterator = ServerIpManager.getInstance().marketStates.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            // Only keys containing "l2" are restored, and only under API version "2". For example,
            // key "tcpsh_l2" gives market "sh_l2". A non-empty list for that market makes
            // restoreSite reseed "tcpsh_l2" from the stored full server IP string and marks a
            // reconnect.
            if (key.contains("l2") && "2".equals(DeviceInfo.getApiVersion())) {
                String market = key.replace("tcp", "");
                String[] array = ServerIpManager.getInstance().serverIps.get(market);
                if (array != null && array.length > 0) {
                    AppPrefs.instance();
                    String allServerIp = AppPrefs.getAllServerIp();
                    ServerIpManager.getInstance().restoreSite("tcp" + market, allServerIp);
                    reconnect = true;
                }
            }

            // Every market key gets pingfinish, whether or not it was restored.
            ServerIpManager.getInstance().postMarketEvent(key, "pingfinish");

            try {
                new StringBuilder(": connetTcpAfterSendIp: [quoteffff1111]Ds2=").append(entry.getValue()).append("  ")
                        .append(entry.getKey()).append("  ").append(DeviceInfo.getApiVersion());
            } catch (Exception ignored) {
            }
        }

        new StringBuilder("PingController:connectTcp: [nnnnnn]= ").append(reconnect).append(" ").append(this.forceConnect);
        // The event is posted with TcpManager.class, so it reaches only subscribers registered
        // under that class on the bus.
        if (reconnect || this.forceConnect) {
            // Notify the TCP manager's subscribers
            EventBus.getDefault().post(new MessageEvent(""), TcpManager.class);
        }

        // Ends the round: finishPing skips its work while session is null.
        this.session = null;
    }

    /**
     * Synchronized with getServerPingIp, so two callbacks cannot rewrite a market list at the same
     * time. Unlike getServerPingIp, it ends with finishPingRound instead of finishPing and lets
     * exceptions propagate.
     */
    synchronized void getAuthPingIp(PingRequest request, boolean success) {
        new StringBuilder("PingController:getAuthPingIP2: [SiteFilterBeanping]= ").append(success).append(" ").append(request.market)
                .append(" ").append(request.ips).append(" ").append(this.session.counter);
        if (success) {
            Iterator iterator = request.market.iterator();

            while (iterator.hasNext()) {
                String market = (String) iterator.next();
                findIpIndex(market, ServerIpManager.getInstance().serverIps.get(market), request.ips);
            }
        } else {
            Iterator iterator = request.market.iterator();

            while (iterator.hasNext()) {
                String market = (String) iterator.next();
                removeIpIndex(request.ips, market);
            }
        }

        this.finishPingRound();
    }

    /**
     * Runs only when session.check() passes. In polling mode it posts ResultEvent(5, request) to
     * PollingStartEvent subscribers and registers one ServerListRefresher under a fixed key; the
     * containsKey test stops a repeat round from replacing it. Otherwise it posts PingFinishEvent.
     * In both cases every key in marketStates gets pingfinish.
     */
    final void finishPingRound() {
        if (this.session.check()) {
            if (this.polling) {
                ServerIpRequest serverIpRequest = new ServerIpRequest();
                serverIpRequest.polling = true;
                EventBus.getDefault().post(new ResultEvent(5, serverIpRequest), PollingStartEvent.class);
                ServerIpController controller = ServerIpController.getInstance();
                IpRefreshScheduler scheduler = IpRefreshScheduler.getInstance();
                if (!scheduler.tasks.containsKey("Polling_GetServerIPRequest")) {
                    ServerIpController.ServerListRefresher task = new ServerIpController.ServerListRefresher(controller);
                    scheduler.tasks.put("Polling_GetServerIPRequest", task);
                }
            } else {
                EventBus.getDefault().post(new ResultEvent(), PingFinishEvent.class);
            }

            Iterator<Map.Entry<String, String>> iterator = ServerIpManager.getInstance().marketStates.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                ServerIpManager.getInstance().postMarketEvent(entry.getKey(), "pingfinish");
            }
        }
    }

    /**
     * Applies the result to every market in request.market. finishPing runs from the finally block
     * each time, even after the catch returns early.
     */
    final synchronized void getServerPingIp(PingRequest request, boolean success) {
        new StringBuilder("PingController:getServerPingIP2: [SiteFilterBeanping]= ").append(success).append(" ").append(request.market)
                .append(" ").append(request.ips).append(" ").append(this.session == null ? null : this.session.counter);

        Iterator iterator;
        try {
            if (success) {
                iterator = request.market.iterator();

                while (iterator.hasNext()) {
                    String market = (String) iterator.next();
                    findIpIndex(market, ServerIpManager.getInstance().serverIps.get(market), request.ips);
                }
            } else {
                iterator = request.market.iterator();

                while (iterator.hasNext()) {
                    String market = (String) iterator.next();
                    removeIpIndex(request.ips, market);
                }
            }
        } catch (Exception e) {
            new StringBuilder("PingController:getServerPingIP2: [m555555]=").append(e);
            return;
        } finally {
            this.finishPing();
        }
    }

    /**
     * Works on a copy of the market's list and writes the result back under market. A market with
     * no stored list makes Arrays.asList throw; the exception is swallowed, null is returned, and
     * nothing is written.
     */
    private static String[] removeIpIndex(String ip, String market) {
        String[] result = null;

        try {
            ArrayList list = new ArrayList(Arrays.asList(ServerIpManager.getInstance().serverIps.get(market)));

            try {
                new StringBuilder("PingController:removeIPIndex: []=").append(market).append(" ").append(ip).append(" ")
                        .append(list);
            } catch (Exception ignored) {
            }

            // Level-2 lists may become empty. Removing the last ip also stores an empty array
            // under "tcp"+market and posts pingfail.
            if (market.contains("l2")) {
                list.remove(ip);
                result = (String[]) list.toArray(new String[list.size()]);
                if (list.isEmpty()) {
                    ServerIpManager.getInstance().serverIps.put("tcp" + market, new String[0]);
                    ServerIpManager.getInstance().postMarketEvent(market, "pingfail");
                }
            } else if (list.size() == 0) {
                AppPrefs.instance();
                String allServerIp = AppPrefs.getAllServerIp();
                ServerIpManager.getInstance().restoreSite(market, allServerIp);
                String[] array = ServerIpManager.getInstance().serverIps.get(market);
                if (array != null && array.length > 0) {
                    result = new String[1];
                    result[0] = array[0];
                } else {
                    result = new String[]{};
                    new StringBuilder("PingController:removeIPIndex: [nnnnnn]=").append(market).append(" ").append(ip);
                }
            } else if (list.size() == 1 && list.contains(ip)) {
                new StringBuilder("PingController:removeIPIndex: [3333333]=").append(market).append(" ").append(ip);
                ServerIpManager.getInstance().postMarketEvent(market, "pingfail");
                result = (String[]) list.toArray(new String[list.size()]);
            } else {
                list.remove(ip);
                result = (String[]) list.toArray(new String[list.size()]);
            }

            ServerIpManager.getInstance().serverIps.put(market, result);
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Stores the reordered list under market and posts pingsuccess. For example, ["a","b","c"]
     * with ip "a" becomes ["b","c","a"]. An ip that is not present is appended, and a null list
     * becomes [ip].
     */
    private static void findIpIndex(String market, String[] ips, String ip) {
        ArrayList list;
        if (ips == null) {
            list = new ArrayList(Arrays.asList(new String[0]));
        } else {
            list = new ArrayList(Arrays.asList(ips));
        }

        // Move the given ip to the end of the list
        list.remove(ip);
        list.add(list.size(), ip);
        String[] ordered = (String[]) list.toArray(new String[list.size()]);
        new StringBuilder("PingController:findIPIndex: [market, ip, randomIP]= ").append(market).append(" ").append(list);
        ServerIpManager.getInstance().serverIps.put(market, ordered);
        ServerIpManager.getInstance().postMarketEvent(market, "pingsuccess");
    }

    /**
     * True for any non-empty key without "tcp"; null and "" give false.
     */
    public static boolean isDirectKey(String key) {
        return !TextUtils.isEmpty(key) && !key.contains("tcp");
    }

    /**
     * Rejects keys containing "tcp" and the exact keys "auth" and "echo". Unlike isDirectKey, it
     * does not accept a null key.
     */
    public static boolean isPingable(String key) {
        return !key.contains("tcp") && !key.equals("auth") && !key.equals("echo");
    }

    public interface PingCallback {
        void onComplete();
    }
}

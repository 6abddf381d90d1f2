/*
 * Decides whether the saved auth token can be reused and, if it cannot, asks every echo server for
 * a new one. Otherwise it restores the stored token and pings the stored server lists. startEcho
 * takes a snapshot of the echo list and calls needsEchoRefresh, except in offline mode. It then
 * either sends one echo request per server or starts one PingController round over the parsed
 * lists. All echo answers from one call share this controller's finished flag and AuthChecker.
 * Each answer also reorders the shared echo list through updateEchoList.
 */
package com.drateto.ping;

import android.text.TextUtils;

import com.drateto.sdk.ConfigStore;
import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.HeaderKeys;
import com.drateto.event.EventBus;
import com.drateto.event.ResultEvent;
import com.drateto.http.ServerIpManager;
import com.drateto.sdk.model.PingRequest;
import com.drateto.quote.request.HttpClient2;
import com.drateto.quote.request.PollingStartEvent;
import com.drateto.sdk.response.AuthResponse;
import com.drateto.sdk.response.Response;
import com.drateto.store.AppPrefs;
import com.drateto.sdk.util.AuthChecker;
import com.drateto.sdk.util.IpList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EchoController {
    private final String tag = EchoController.class.getSimpleName();
    /**
     * Created by the first failing answer and sized to the server count. Its check() result
     * decides when the failure event is posted. It is cleared after posting and after an exception
     * in startEcho, so the next round builds a new one.
     */
    AuthChecker authChecker;
    /**
     * Set by the first successful echo answer and never reset. One controller therefore reports at
     * most one token, and a second startEcho on the same object ignores every later success and
     * failure.
     */
    private boolean finished = false;

    public final void startEcho() {
        try {
            // Read once here. A missing "echo" list throws and is reported as event code 99.
            // The loop works on this snapshot, because updateEchoList installs new arrays
            // under "echo" while answers arrive.
            final String[] echoIps = (String[]) ServerIpManager.getInstance().serverIps
                    .get("echo").clone();
            final int totalEchoServers = echoIps.length;
            boolean echoNeeded;
            // In offline mode the token age is not checked and the echo round always runs.
            if (DeviceInfo.offlineMode) {
                echoNeeded = true;
            } else {
                echoNeeded = needsEchoRefresh();
            }

            if (echoNeeded) {
                HttpClient2 client = new HttpClient2();
                // Every server is asked at once, without waiting for earlier answers; each request
                // gets its own listener.
                for (int i = 0; i < totalEchoServers; i++) {
                    String echoIp = echoIps[i];
                    HttpClient2.HttpListener listener = new HttpClient2.HttpListener() {
                        @Override
                        public void onResult(String endpoint, boolean success) {
                            // Tells updateEchoList which endpoint answered and with what flag, so
                            // the endpoint can be moved to the end of the shared list or dropped
                            // from it.
                            updateEchoList(endpoint, success);
                        }

                        @Override
                        public void onSuccess(Response response) {
                            // Checked once without the lock for a quick exit and again inside it,
                            // so when several servers answer only the first success posts a result
                            // event.
                            if (finished) return;
                            synchronized (PollingStartEvent.class) {
                                if (finished) return;
                                finished = true;
                                AuthResponse auth = (AuthResponse) response;
                                String token = auth.data.token;
                                ResultEvent resultEvent = new ResultEvent(4, token);
                                EventBus.getDefault().post(resultEvent,
                                        PollingStartEvent.class);
                            }
                        }

                        @Override
                        public void onError(int result, String message) {
                            if (finished) return;
                            if (authChecker == null) {
                                synchronized (EchoController.class) {
                                    if (authChecker == null) {
                                        authChecker = new AuthChecker(totalEchoServers);
                                    }
                                }
                            }
                            // The failure event carries the server count and the message in its
                            // text, and the error code as its code. The checker is then cleared so
                            // a later round counts afresh.
                            if (authChecker.check()) {
                                ResultEvent failEvent = new ResultEvent(
                                        "Echo认证失败（"
                                                + totalEchoServers + "）："
                                                + message,
                                        result);
                                EventBus.getDefault().post(failEvent,
                                        PollingStartEvent.class);
                                authChecker = null;
                            }
                        }
                    };
                    HttpClient2.EchoResponseCallback wrappedListener = new HttpClient2.EchoResponseCallback(
                            client, listener, echoIp);
                    // Each request carries the current DeviceInfo.authToken in the auth header.
                    client.request(echoIp, "/v1/service/echo",
                            new String[][]{{HeaderKeys.AUTH_TOKEN,
                                    DeviceInfo.authToken}},
                            wrappedListener);
                }
            } else {
                // Reuse path: the stored token becomes the current one, and the stored server
                // lists are parsed into ping requests for one ping round.
                DeviceInfo.authToken = AppPrefs.instance().getToken();
                String allServerIp = AppPrefs.instance().getAllServerIp();
                IpList ips = ServerIpManager.getInstance().parseServerIps(allServerIp);
                PingController pinger = new PingController();
                int pingCount = ips.size();
                // The session's retry count is set to the number of ping requests before any ping
                // is sent.
                pinger.session.setRetryCount(pingCount);
                pinger.polling = true;
                for (PingRequest pingReq : ips) {
                    new StringBuilder("PingController:pingIpFromAuthOrEcho: [market]=")
                            .append(pingReq.market).append(" ").append(pingReq.ips);
                    // A request with no addresses ends its part of the round at once through
                    // finishPingRound; the ping call below still runs for it.
                    if (TextUtils.isEmpty(pingReq.ips)) {
                        pinger.finishPingRound();
                    }
                    new com.drateto.quote.request.PingRequest().ping(pingReq.ips, new AuthPingCallback(
                            pinger, pingReq));
                }
            }
        } catch (Exception e) {
            ResultEvent failEvent = new ResultEvent("Echo认证异常", 99);
            EventBus.getDefault().post(failEvent, PollingStartEvent.class);
            // Clears the failure counter so a later startEcho does not inherit this round's
            // failures.
            authChecker = null;
        }
    }

    /**
     * Returns true when a new token must be fetched, and clears the stored token time whenever it
     * does. That happens when no token or stamp is stored, when the token is too old, when no
     * config can be loaded, or on any parse error. It returns false only for a fresh token with a
     * config present or loaded.
     */
    public static boolean needsEchoRefresh() {
        boolean result = true;
        boolean expired = false;
        try {
            String authToken = AppPrefs.instance().getToken();
            String tokenTimestamp = AppPrefs.instance().getTokenTime();
            if (TextUtils.isEmpty(tokenTimestamp) || TextUtils.isEmpty(authToken)) {
                AppPrefs.instance().clearTokenTime();
                return result;
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HHmmss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            // Formatting now and parsing it back truncates the current time to whole seconds in
            // GMT+08, so it compares on the same footing as the stored stamp.
            Date currentTime = formatter.parse(formatter.format(new Date()));
            Date tokenTime = formatter.parse(tokenTimestamp);
            long diffMillis = currentTime.getTime() - tokenTime.getTime();
            // Hours are truncated. An age of 1 day 2 h gives days 1 and counts as expired; 16 h 59
            // min gives days 0, hours 16 and does not. A stamp in the future gives a negative
            // difference and counts as fresh.
            long days = diffMillis / 86400000L;
            long hours = (diffMillis - 86400000L * days) / 3600000L;
            // The token counts as expired once it is older than 16 hours.
            if (days > 0L || hours > 16L) {
                expired = true;
            }

            // With no config in memory, the stored market info is loaded. The token is reused only
            // if it is fresh and that load succeeds; a failed load leaves the result true.
            if (TextUtils.isEmpty(ConfigStore.getConfigJson())) {
                String allMarketInfo = AppPrefs.instance().getAllMarketInfo();
                if (!expired && !TextUtils.isEmpty(allMarketInfo)) {
                    try {
                        ConfigStore.loadConfig(allMarketInfo);
                        result = expired;
                    } catch (Exception e) {
                    }
                }
            } else {
                result = expired;
            }
        } catch (Exception e) {
        }

        if (result) {
            AppPrefs.instance().clearTokenTime();
        }
        return result;
    }

    /**
     * Removes the first occurrence of the endpoint and appends it at the end when isTcp is true;
     * when it is false the endpoint is dropped. For example, ["a","b","c"] with "a" and true
     * becomes ["b","c","a"]. The same new array replaces both the echo and auth lists.
     * Synchronized on this controller, so answers are applied one at a time.
     */
    private synchronized void updateEchoList(String endpoint, boolean isTcp) {
        String[] current = ServerIpManager.getInstance().serverIps.get("echo");
        if (current == null) current = new String[0];
        List<String> list = new ArrayList<String>(Arrays.asList(current));
        list.remove(endpoint);
        if (isTcp) {
            list.add(list.size(), endpoint);
        }
        String[] updated = new String[list.size()];
        list.toArray(updated);
        ServerIpManager.getInstance().serverIps.put("echo", updated);
        ServerIpManager.getInstance().serverIps.put("auth", updated);
    }
}

/*
 * Central coordinator for HTTP quote requests and pushed quote data. A lazily created singleton
 * holds the pending-task table used to retry requests, while static state tracks the data level
 * (level1 or level2) per market, the set of subscribed codes and the listeners. Failed requests
 * arrive through handleRequestError, which either reports the error to the request's callback or
 * rotates the market to another server through ServerIpManager and re-executes the task on
 * WorkerPool. Pushed TCP data is delivered on the main thread through mainHandler to the push
 * listener, and static helpers inspect request headers for subscribed or option codes.
 */
package com.drateto.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.event.EventBus;
import com.drateto.quote.request.PollingStartEvent;
import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.HeaderKeys;
import com.drateto.sdk.LogUploader;
import com.drateto.sdk.OrderItem;
import com.drateto.sdk.QuoteData;
import com.drateto.store.AppPrefs;
import com.drateto.sdk.response.Callback;
import com.drateto.quote.model.QuotePacket;
import com.drateto.sdk.response.Response;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class NetworkManager {

    private static volatile NetworkManager instance;

    final String TAG = NetworkManager.class.getSimpleName();

    /**
     * Registers the new instance with the event bus and seeds Shanghai and Shenzhen levels from
     * the API version: "2" means level2, anything else level1.
     */
    private NetworkManager() {
        EventBus.getDefault().register(this);
        if ("2".equals(DeviceInfo.getApiVersion())) {
            infoLevels.put("sh", "level2");
            infoLevels.put("sz", "level2");
        } else {
            infoLevels.put("sh", "level1");
            infoLevels.put("sz", "level1");
        }

    }

    public static String getInfoLevel(String market) {
        return infoLevels.get(market);
    }

    /**
     * Under API version 2, a market is upgraded to level2 only when ServerIpManager has a
     * non-empty server list for its "l2" key; an existing level1 entry is left as is otherwise.
     */
    public static void refreshInfoLevels() {
        if ("2".equals(DeviceInfo.getApiVersion())) {
            String[] servers = ServerIpManager.getInstance().serverIps.get("shl2");
            if (servers != null && servers.length > 0) {
                infoLevels.put("sh", "level2");
            }
            servers = ServerIpManager.getInstance().serverIps.get("szl2");
            if (servers != null && servers.length > 0) {
                infoLevels.put("sz", "level2");
            }
        } else {
            infoLevels.put("sh", "level1");
            infoLevels.put("sz", "level1");
        }
    }

    private static boolean debugEnabled = true;
    private static Object lock = new Object();

    /**
     * Stays null until getInstance runs for the first time, which is why the lookup helpers below
     * check it for null.
     */
    public static ConcurrentMap<String, String> subscribedCodes;

    /**
     * Outside API version 2 any "level2" is rewritten to "level1"; the map is updated and the
     * listener notified only when the level is new or changed, and listener exceptions are
     * swallowed.
     */
    public static void setInfoLevel(String market, String level) {
        if(!"2".equals(DeviceInfo.getApiVersion())){
            level = level.replace("level2","level1");
        }
        if (infoLevels != null && (TextUtils.isEmpty(infoLevels.get(market)) || !level.equals(infoLevels.get(market)))) {
            infoLevels.put(market, level);
            if (levelListener != null) {
                try {
                    new StringBuilder("NetworkManager:SetInfoLevelStatusMap: [0000000]= ").append(market).append(" ").append(getInfoLevel(market));
                    levelListener.onLevelChanged(market, level);
                } catch (Exception e) {
                }
            }
        }

        new StringBuilder("NetworkManager:SetInfoLevelStatusMap: [httplevel-----]= ").append(market).append(" ").append(getInfoLevel(market));
    }

    public static LogUploader errorListener;
    private static ConcurrentMap<String, String> infoLevels = new ConcurrentHashMap<String, String>();
    /**
     * Maps a request id to the runnable executing it; an entry here is what lets
     * handleRequestError retry a request on another server.
     */
    public ConcurrentHashMap<String, Runnable> pendingTasks;

    public static PushListener pushListener;

    public static void setLevelListener(LevelListener levelListener) {
        NetworkManager.levelListener = levelListener;
    }

    private static LevelListener levelListener;

    public interface LevelListener {
        void onLevelChanged(String market, String level);
    }

    public static interface PushListener {
        void onPush(QuoteData item, ArrayList<OrderItem> shoushu, ArrayList<OrderItem> maishu);
    }

    /**
     * 单例获取
     */
    public static NetworkManager getInstance() {
        // Double-checked locking on a volatile field: both maps are created before the instance is
        // published, so any thread that sees a non-null instance also sees them initialised.
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    NetworkManager manager = new NetworkManager();
                    subscribedCodes = new ConcurrentHashMap<>();
                    manager.pendingTasks = new ConcurrentHashMap<>();
                    instance = manager;
                }
            }
        }
        return instance;
    }


    public final synchronized void refresh() {
        // Does nothing when the market type is 1.
        if (ServerIpManager.marketType != 1) {
            requestQuotes();
        }
    }


    private void requestQuotes() {
        new PollingStartEvent().send(DeviceInfo.appKey, DeviceInfo.getApiVersion(), ServerIpManager.context, new Callback() {
            @Override
            public final void onSuccess(Response response) {
            }

            @Override
            public final void onError(int errorCode, String errorDescription) {
            }
        });
    }

    /**
     * Used after a 401: marks the market type as unknown (-1), clears the cached preferences and
     * requests again; skipped when the market type is 1.
     */
    final synchronized void resetAndRequest() {
        if (ServerIpManager.marketType != 1) {
            ServerIpManager.marketType = -1;
            AppPrefs.instance();
            AppPrefs.clearCache();
            requestQuotes();
        }
    }

    /**
     * Handles a failed HTTP request: reports the error to the caller, or switches
     * to another server address and runs the task again.
     */
    void handleRequestError(HttpResponse2 response, HttpRequest request) {
        // A missing runnable means there is no task left to retry, so the second branch below can
        // only report the error or rotate the server for later requests.
        Runnable runnable = pendingTasks.get(response.requestId);
        // Precedence groups this as (echo path) || 404 || 444: these errors are reported at once
        // and never retried.
        if (!TextUtils.isEmpty(request.path) && request.path.contains("/v1/service/echo") || response.code == 404 || response.code == 444) {
            try {
                response.callback.onError(response.code, response.message);
            } catch (Exception e) {
            }
            pendingTasks.remove(response.requestId);
            if (runnable != null) {
                WorkerPool.remove(runnable);
            }
            String[] servers = ServerIpManager.getInstance().serverIps.get(request.market);
            // A market with no server list or exactly one server is marked unavailable after such
            // an error, unless the path is a substring of the echo path.
            if ((servers == null || servers.length == 1) && !"/v1/service/echo".contains(request.path)) {
                ServerIpManager.getInstance().unavailableMarkets.put(request.market, request.market);
            }
        } else if (runnable == null) {
            // A 401 with no task skips server rotation and only reports the error.
            if (response.code != 401) {
                pendingTasks.remove(response.requestId);
                if (isNetworkAvailable(ServerIpManager.context)) {
                    // Ping failures are reported and return immediately, so they never trigger a
                    // server change.
                    if (request.path.equals("/v1/service/ping")) {
                        try {
                            response.callback.onError(response.code, response.message);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    ServerIpManager.getInstance().changeServerIp(request.market, request.url);
                }
            }
            try {
                response.callback.onError(response.code, response.message);
            } catch (Exception e) {
            }
        } else {
            // Any pending runnable must be an HttpGetTask; a different type throws here, and
            // RequestCallback.onFailure swallows that exception.
            HttpGetTask task = (HttpGetTask) runnable;
            HttpRequest taskRequest = task.request;
            new StringBuilder("NetworkManagerhttpException: [555555]= ").append(response.code).append(" ").append(taskRequest.path);
            if (response.code == 401) {
                task.cancelled = true;
                resetAndRequest();
            } else if (isNetworkAvailable(ServerIpManager.context)) {
                String apiPath = taskRequest.url.substring(taskRequest.url.indexOf("/v") + 1);
                // A failed ping with a live task is reported but stays in pendingTasks, and the
                // task is neither removed nor retried.
                if (taskRequest.path.contains("/v1/service/ping")) {
                    try {
                        response.callback.onError(response.code, response.message);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        if (errorListener != null) {
                            errorListener.recordRequest(request, response.code);
                        }
                    } catch (Exception e) {
                    }
                    ServerIpManager.getInstance().changeServerIp(taskRequest.market, taskRequest.url);
                    String nextUrl = ServerIpManager.getInstance().getServerAddress(taskRequest.market, apiPath);
                    // Receiving the same URL back means no other server is available, so the
                    // request fails and is cleaned up.
                    if (taskRequest.url.equals(nextUrl)) {
                        try {
                            response.callback.onError(response.code, response.message);
                        } catch (Exception e) {
                        }
                        pendingTasks.remove(response.requestId);
                        WorkerPool.remove(task);
                    } else if (nextUrl != null) {
                        // Retries the same runnable on the new server, with retryCount recording
                        // the number of switches.
                        taskRequest.url = nextUrl;
                        taskRequest.retryCount++;
                        WorkerPool.execute(runnable);
                    } else {
                        pendingTasks.remove(response.requestId);
                        WorkerPool.remove(task);
                        try {
                            response.callback.onError(response.code, response.message);
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // Without connectivity, switching servers cannot help, so the request fails
                // straight away.
                pendingTasks.remove(response.requestId);
                WorkerPool.remove(task);
                try {
                    response.callback.onError(response.code, response.message);
                } catch (Exception e) {
                }
            }
        }
    }



    /**
     * Bound to the main looper, so listener callbacks run on the UI thread. Message 1 carries
     * TcpManager.PushData, message 3 carries a QuotePacket, and message 2 is ignored.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(final Message msg) {
            if (msg.what == 1) {
                TcpManager.PushData pushData = (TcpManager.PushData) msg.obj;
                QuoteData item = pushData.item;
                if (pushListener != null) {
                    if (item != null && item.code != null && item.buyLevels != null && item.buyLevels.size() > 0) {
                        if (NetworkManager.debugEnabled) {
                            new StringBuilder("PUSH!!!!!!:").append(item.code).append(":买十档长度").append(item.buyLevels.size());
                        }
                    } else {
                        if (NetworkManager.debugEnabled) {
                            new StringBuilder("PUSH!!!!!!:").append(item == null ? null : item.code).append(":买十档长度0");
                        }
                    }
                    try {
                        // Forwards the quote plus its two order lists; listener exceptions are
                        // swallowed so a faulty listener cannot break message dispatch.
                        pushListener.onPush(pushData.item, pushData.orderItems, pushData.bidItems);
                    } catch (Exception e) {
                    }
                }

            } else if (msg.what == 2) {
                // nothing to do for this message
            } else if (msg.what == 3) {
                // Senders of message 3 must put a QuotePacket in obj, since the cast runs outside
                // any try block.
                QuotePacket quotePacket = (QuotePacket) msg.obj;
                if (pushListener != null) {

                    try {
                        PushListener listener = pushListener;
                    } catch (Exception e) {
                    }
                }
                if (debugEnabled) {
                    try {
                        String tag = TAG;
                        new StringBuilder("PUSH!!!!!!: Http:补静态栏位!!! quotesize:").append(quotePacket.quotes.size());
                    } catch (Exception e) {
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    public static boolean isNetworkAvailable(final Context context) {
        if (context == null) {
            return false;
        }
        // Returns true only when an active network exists and reports itself both available and
        // connected.
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && true == activeNetworkInfo.isAvailable() && true == activeNetworkInfo.isConnected();
    }

    // 判断是否是已经订阅的码
    public static boolean hasSubscribedCode(HttpRequest httpClient) {
        try {
            String[] d = null;
            // Requests with fewer than two headers always return false, as does any exception.
            if (httpClient.headers != null && httpClient.headers.length > 1 && subscribedCodes != null) {
                for (int marketIndex = 0; marketIndex < httpClient.headers.length; marketIndex++) {
                    if (httpClient.headers[marketIndex][0].equals(HeaderKeys.CODE)) {
                        String value = httpClient.headers[marketIndex][1];
                        d = value.split(",");
                    }
                }
                if (d != null) {
                    boolean flag = false;
                    for (int i = 0; i < d.length; i++) {
                        for (Map.Entry<String, String> entry : subscribedCodes.entrySet()) {
                            if (d[i].equals(entry.getKey())) {
                                flag = true;
                            }
                        }
                    }
                    return flag;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    // 判断是否是已经订阅的码
    public static boolean isSubscribed(String code) {
        try {
            // Null, empty, or a lookup before the map exists all return false.
            if (subscribedCodes != null && code != null && !code.equals("")) {
                boolean flag = false;
                for (Map.Entry<String, String> entry : subscribedCodes.entrySet()) {
                    if (code.equals(entry.getKey())) {
                        flag = true;
                    }
                }
                return flag;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // 判断是否有期权码 1000开头，sh结尾，11位数
    public static boolean hasOptionCode(HttpRequest httpClient) {
        try {
            String[] d = null;
            if (httpClient.headers != null && httpClient.headers.length > 1) {
                for (int marketIndex = 0; marketIndex < httpClient.headers.length; marketIndex++) {
                    if (httpClient.headers[marketIndex][0].equals(HeaderKeys.CODE)) {
                        String value = httpClient.headers[marketIndex][1];
                        d = value.split(",");
                    }
                }
                if (d != null) {
                    boolean flag = false;
                    for (int i = 0; i < d.length; i++) {
                        if (d[i].startsWith("1000") && d[i].endsWith(".sh") && d[i].length() == 11) {
                            flag = true;
                        }
                    }
                    return flag;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

}

/*
 * Boots the quote SDK and waits on the event bus for its outcome. send keeps the caller's callback
 * in a static field, records the context and device info, registers for events, and loads the
 * stored server list and auth servers. It then falls back to the bundled token, starts a
 * request-log uploader thread and finally starts echo authentication. onEvent stores a new token
 * with its time and starts server-list refreshing. Because the callback is static, a later send
 * replaces the callback that an earlier start would have answered.
 */
package com.drateto.quote.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.R;
import com.drateto.event.EventBus;
import com.drateto.event.ResultEvent;
import com.drateto.http.IpRefreshScheduler;
import com.drateto.http.NetworkManager;
import com.drateto.http.ServerIpManager;
import com.drateto.http.StatsRecorder;
import com.drateto.ping.EchoController;
import com.drateto.ping.ServerIpController;
import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.LogUploader;
import com.drateto.sdk.response.AuthResponse;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.util.KeyValueStore;
import com.drateto.store.AppPrefs;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Starts the quote SDK (device info, entry servers, echo authentication of the token, request-log
 * upload) and receives its results: event 4 carries the token, 5 the start of server-list polling,
 * others an error with its message. The start's callback hears the token (AuthResponse) or the
 * error. Without a token the settings' one (sdk_token) is checked.
 */
public class PollingStartEvent {
    private static Callback startCallback;

    public void send(String appKey, String apiVersion, Context context, Callback callback) {
        startCallback = callback;
        // A null context keeps whatever context an earlier start stored; if none was ever set, the
        // getString calls below throw.
        if (context != null) {
            ServerIpManager.context = context.getApplicationContext();
        }
        StatsRecorder.getInstance().context = ServerIpManager.context;
        DeviceInfo.appKey = appKey;
        DeviceInfo.setApiVersion(apiVersion);
        DeviceInfo.collectDeviceInfo();
        // Registration comes before startEcho so that the result events of the echo reach onEvent.
        EventBus.getDefault().register(this);
        ServerIpManager servers = ServerIpManager.getInstance();
        // Before any server list was stored, the settings give the first one.
        if (TextUtils.isEmpty(AppPrefs.instance().getAllServerIp()) && ServerIpManager.context != null) {
            new KeyValueStore(ServerIpManager.context, "All_ServerIP").putString("All_ServerIP",
                    ServerIpManager.context.getString(R.string.sdk_server_list));
        }
        servers.parseServerIps(AppPrefs.instance().getAllServerIp());
        String auth = AppPrefs.instance().getAuth();
        // The stored auth servers are a comma-separated list; when none are stored, the default
        // servers are split the same way.
        servers.setAuthServers((TextUtils.isEmpty(auth) ? ServerIpManager.getDefaultServers() : auth).split(","));
        if (TextUtils.isEmpty(DeviceInfo.authToken)) {
            DeviceInfo.authToken = ServerIpManager.context.getString(R.string.sdk_token);
        }
        // Failed requests are recorded (NetworkManager) and uploaded by this start's uploader.
        try {
            LogUploader uploader = new LogUploader(new File(ServerIpManager.context.getFilesDir(), "sdk_requests.log"), 0);
            // A previous start's uploader is told to stop before the new one takes its place as
            // NetworkManager's error listener.
            if (NetworkManager.errorListener != null) {
                NetworkManager.errorListener.running = false;
            }
            uploader.running = true;
            Thread thread = new Thread(uploader, "LogUploader");
            // As a daemon thread, the uploader does not keep the process alive at exit.
            thread.setDaemon(true);
            thread.start();
            NetworkManager.errorListener = uploader;
        } catch (IOException e) {
        }
        new EchoController().startEcho();
    }

    public void onEvent(ResultEvent event) {
        if (event.code == 4) {
            String token = (String) event.data;
            DeviceInfo.authToken = token;
            // The token time is written as text in UTC+8; for example, a token received at 12:00
            // UTC is stored with the time part 200000.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
            format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            new KeyValueStore(ServerIpManager.context, "Token").putString("Token", token);
            new KeyValueStore(ServerIpManager.context, "tokentime").putString("tokentime", format.format(new Date()));
            // The refresher is registered in the scheduler's tasks under a fixed key and also run
            // once right away.
            ServerIpController.ServerListRefresher refresh = new ServerIpController.ServerListRefresher(ServerIpController.getInstance());
            IpRefreshScheduler.getInstance().tasks.put("GetServerIPRequest", refresh);
            refresh.execute();
            if (startCallback != null) {
                AuthResponse response = new AuthResponse();
                response.data.token = token;
                startCallback.onSuccess(response);
            }
        } else if (event.message != null && startCallback != null) {
            startCallback.onError(event.code, event.message);
        }
    }
}

package com.drateto.quote.request;

import android.text.TextUtils;

import com.drateto.http.HttpGetTask;
import com.drateto.http.HttpRequest;
import com.drateto.http.NetworkManager;
import com.drateto.http.RequestCallback;
import com.drateto.http.ResponseCallback;
import com.drateto.http.ServerIpManager;
import com.drateto.http.WorkerPool;

/**
 * Sends one GET request of the SDK. target is a server-list key ("sh", "pb"...) whose first address
 * serves it, or an address ("http://...") used as given. The task stays in NetworkManager's
 * pending tasks until it answers, so a failure can be retried on the next address.
 */
public class BaseRequest {
    public final void request(String target, String path, String[][] headers, ResponseCallback callback) {
        request(target, path, headers, callback, "v1");
    }

    public final void request(String target, String path, String[][] headers, ResponseCallback callback, String version) {
        HttpRequest request = new HttpRequest();
        request.market = target;
        request.path = path;
        request.version = version;
        request.headers = headers == null ? new String[0][] : headers;
        request.callback = callback;
        ServerIpManager servers = ServerIpManager.getInstance();
        String url = null;
        if (target != null && target.startsWith("http")) {
            url = target;
        } else if (!TextUtils.isEmpty(target)) {
            url = servers.getServerAddress(target, version);
            request.serverCount = servers.getServerCount(target);
        }
        if (TextUtils.isEmpty(url)) {
            callback.onError(-1006, "未获取到站点信息");
            return;
        }
        request.url = url;
        NetworkManager manager = NetworkManager.getInstance();
        HttpGetTask task = new HttpGetTask(request);
        request.listener = new RequestCallback(manager, request);
        manager.pendingTasks.put(task.toString(), task);
        WorkerPool.execute(task);
    }
}

package com.drateto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.dazhihui.R;
import com.drateto.http.NetworkManager;
import com.drateto.http.ServerIpManager;
import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.Response;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import stubserver.QuoteSdkServer;
import stubserver.StubServers;

/** What the quote SDK tests share: the stub server, an SDK holding an issued token, waiting. */
public final class SdkTestSupport {
    public static final String TOKEN = "tok-demo-0001";

    private SdkTestSupport() {
    }

    /** Stub servers up; the SDK on this test's Application with the settings' server list and a token. */
    public static QuoteSdkServer setUp() throws Exception {
        StubServers.start();
        Context app = RuntimeEnvironment.getApplication();
        ServerIpManager.context = app;
        DeviceInfo.authToken = TOKEN;
        ServerIpManager.getInstance().parseServerIps(app.getString(R.string.sdk_server_list));
        ServerIpManager.getInstance().setAuthServers(ServerIpManager.getDefaultServers().split(","));
        NetworkManager.getInstance();
        return QuoteSdkServer.instance();
    }

    /** Runs the main looper until condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A Callback that keeps the result or the error ("code message"). */
    public static final class Result implements Callback {
        public final AtomicReference<Response> response = new AtomicReference<Response>();
        public final AtomicReference<String> error = new AtomicReference<String>();

        @Override
        public void onSuccess(Response r) {
            response.set(r);
        }

        @Override
        public void onError(int code, String message) {
            error.set(code + " " + message);
        }

        public boolean done() {
            return response.get() != null || error.get() != null;
        }
    }
}

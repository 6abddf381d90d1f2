package com.drateto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.Response;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.QuoteSdkServer;
import stubserver.StubServers;

/** What the quote SDK tests share: the stub server, the token the settings give the app, waiting. */
public final class SdkTestSupport {
    public static final String TOKEN = "tok-demo-0001";

    private SdkTestSupport() {
    }

    /** Stub servers up; the app's start (DzhApplication) has set the SDK up on this test's Application from the settings. */
    public static QuoteSdkServer setUp() throws Exception {
        StubServers.start();
        return QuoteSdkServer.instance();
    }

    /** Runs the main looper until condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 10000);
    }

    /** Runs the main looper until condition holds (ms at most). */
    public static void await(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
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

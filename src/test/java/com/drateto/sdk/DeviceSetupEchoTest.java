/*
 * Checks the SDK state left by the app's start and the echo step that yields an auth token. One
 * test reads the statics in DeviceInfo, ServerIpManager and NetworkManager. Another sends a
 * PollingStartEvent with a token the stub never issued and expects an error. The third seeds
 * KeyValueStore with a token, its time, market info and a server list, then starts EchoController.
 * DeviceInfo.authToken is static and shared, so tests that change it set it back.
 */
package com.drateto.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.dazhihui.R;
import com.drateto.SdkTestSupport;
import com.drateto.http.NetworkManager;
import com.drateto.http.ServerIpManager;
import com.drateto.ping.EchoController;
import com.drateto.quote.request.PollingStartEvent;
import com.drateto.sdk.util.KeyValueStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.QuoteSdkServer;

/** Device setup and echo authentication, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetupEchoTest {
    private QuoteSdkServer server;

    @Before
    public void setUp() throws Exception {
        // The stub server is kept so that the ping test can read its request log.
        server = SdkTestSupport.setUp();
    }

    /** The app's start (DzhApplication) set the SDK up: its context, device info, the settings' token and servers, the log uploader. */
    @Test
    public void appStartSetsUpTheSdkFromTheSettings() {
        Context app = RuntimeEnvironment.getApplication();
        assertSame(app, ServerIpManager.context);
        assertEquals(app.getPackageName(), DeviceInfo.packageName);
        assertFalse(DeviceInfo.deviceFingerprint.isEmpty());
        assertEquals(app.getString(R.string.sdk_token), DeviceInfo.authToken);
        // The sh market gets both servers in the order the settings list them.
        assertArrayEquals(new String[]{"http://127.0.0.1:18100", "http://127.0.0.1:18102"}, ServerIpManager.getInstance().serverIps.get("sh"));
        assertTrue(NetworkManager.errorListener.running);
    }

    @Test
    public void startWithUnissuedTokenReportsRefusedEcho() throws Exception {
        // Restored to "" in finally, since authToken is static and would otherwise leak into later
        // tests.
        DeviceInfo.authToken = "tok-never-issued";
        try {
            SdkTestSupport.Result result = new SdkTestSupport.Result();
            new PollingStartEvent().send("00663", "2", RuntimeEnvironment.getApplication(), result);
            SdkTestSupport.await(result::done);
            assertNull(result.response.get());
            // The error text doubles as the assertion message, so a failure shows what actually
            // came back; it must start with status 401 and the stub's refusal text.
            assertTrue(result.error.get(), result.error.get().startsWith("401 Echo认证失败"));
        } finally {
            DeviceInfo.authToken = "";
        }
    }

    @Test
    public void storedTokenIsKeptAndServersPinged() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The token time is written in yyyyMMdd HHmmss at GMT+08 and set to now, the moment the
        // stored token is paired with.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        new KeyValueStore(app, "Token").putString("Token", SdkTestSupport.TOKEN);
        new KeyValueStore(app, "tokentime").putString("tokentime", format.format(new Date()));
        new KeyValueStore(app, "All_MarketInfo").putString("All_MarketInfo", "{\"sh\":{\"float\":\"2\"}}");
        // A server list for sh in the stored string form, pointing at the stub's port 18100.
        new KeyValueStore(app, "All_ServerIP").putString("All_ServerIP", "sh;http://127.0.0.1:18100,@");
        DeviceInfo.authToken = "";
        // Counting earlier requests lets the await below look only at requests made after
        // startEcho.
        int before = server.requests.size();

        new EchoController().startEcho();

        // the stored token is taken (no echo round) and the stored servers are pinged
        assertEquals(SdkTestSupport.TOKEN, DeviceInfo.authToken);
        // The stub records each request as "port path", so the ping to 18100 is matched as one
        // string.
        SdkTestSupport.await(() -> server.requests.stream().skip(before).anyMatch("18100 /v1/service/ping"::equals));
    }
}

package com.drateto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drateto.SdkTestSupport;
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

/** Q1: device setup and echo authentication. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetupEchoTest {
    private QuoteSdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.setUp();
    }

    @Test
    public void startWithoutTokenReportsRefusedEcho() throws Exception {
        DeviceInfo.authToken = "";
        SdkTestSupport.Result result = new SdkTestSupport.Result();
        new PollingStartEvent().send("00663", "2", RuntimeEnvironment.getApplication(), result);
        SdkTestSupport.await(result::done);
        assertNull(result.response.get());
        assertTrue(result.error.get(), result.error.get().startsWith("401 Echo认证失败"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), DeviceInfo.packageName);
        assertFalse(DeviceInfo.deviceFingerprint.isEmpty());
    }

    @Test
    public void storedTokenIsKeptAndServersPinged() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        new KeyValueStore(app, "Token").putString("Token", SdkTestSupport.TOKEN);
        new KeyValueStore(app, "tokentime").putString("tokentime", format.format(new Date()));
        new KeyValueStore(app, "All_MarketInfo").putString("All_MarketInfo", "{\"sh\":{\"float\":\"2\"}}");
        new KeyValueStore(app, "All_ServerIP").putString("All_ServerIP", "sh;http://127.0.0.1:18100,@");
        DeviceInfo.authToken = "";
        int before = server.requests.size();

        new EchoController().startEcho();

        assertEquals(SdkTestSupport.TOKEN, DeviceInfo.authToken);
        SdkTestSupport.await(() -> server.requests.stream().skip(before).anyMatch("18100 /v1/service/ping"::equals));
        assertFalse(server.requests.stream().skip(before).anyMatch("18100 /v1/service/echo"::equals));
    }
}

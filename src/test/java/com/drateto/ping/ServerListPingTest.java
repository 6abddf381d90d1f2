/*
 * Covers server-list handling against the stub server: the echo start's ping round, a request that
 * fails over to the next address, and a market that has lost all its addresses being re-pinged.
 * The tests fill KeyValueStore entries (token, token time, market info, server list) under their
 * keys. They then check ServerIpManager's lists and states and the stub's request and uploaded-log
 * records.
 */
package com.drateto.ping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drateto.SdkTestSupport;
import com.drateto.http.IpRefreshScheduler;
import com.drateto.http.NetworkManager;
import com.drateto.http.ServerIpManager;
import com.drateto.quote.model.QuotePacket;
import com.drateto.quote.request.QuoteRequest;
import com.drateto.quote.request.QuoteRequestTask;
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

/** Server list, pings ordering the addresses fastest first, failover (its record uploaded). */
@RunWith(RobolectricTestRunner.class)
public class ServerListPingTest {
    /**
     * DEAD is dropped from the lists and logged as a failed request, while FAST (port 18100)
     * answers the quote, list and log requests.
     */
    private static final String DEAD = "http://127.0.0.1:18199";
    private static final String FAST = "http://127.0.0.1:18100";
    private static final String SLOW = "http://127.0.0.1:18102";
    private QuoteSdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.setUp();
    }

    @Test
    public void pingRoundOrdersFastestFirstDropsDeadAndStartsPolling() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The token time is written as the current moment in yyyyMMdd HHmmss format, in GMT+08.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        new KeyValueStore(app, "Token").putString("Token", SdkTestSupport.TOKEN);
        new KeyValueStore(app, "tokentime").putString("tokentime", format.format(new Date()));
        new KeyValueStore(app, "All_MarketInfo").putString("All_MarketInfo", "{\"sh\":{\"float\":\"2\"}}");
        // Entries are separated by "@", and each one is a market name, ";" and a comma-separated
        // list of addresses. Here sh lists DEAD, SLOW, FAST.
        new KeyValueStore(app, "All_ServerIP").putString("All_ServerIP",
                "pb;" + FAST + ",@sh;" + DEAD + "," + SLOW + "," + FAST + ",@");
        // The later search for a list request skips the requests made before this point.
        int before = server.requests.size();

        new EchoController().startEcho();

        // The polling task appears only after the ping round, so waiting for it also waits for the
        // lists to be reordered.
        SdkTestSupport.await(() -> IpRefreshScheduler.getInstance().tasks.containsKey("Polling_GetServerIPRequest"));
        // DEAD is gone and FAST now comes before SLOW, even though it was listed last.
        assertArrayEquals(new String[]{FAST, SLOW}, ServerIpManager.getInstance().serverIps.get("sh"));
        // the polling refresh asks the server list again
        IpRefreshScheduler.getInstance().tasks.get("Polling_GetServerIPRequest").execute();
        SdkTestSupport.await(() -> server.requests.stream().skip(before).anyMatch("18100 /v1/service/getAppServerIP"::equals));
    }

    @Test
    public void failedRequestFailsOverToNextAddress() throws Exception {
        // DEAD is first so the request has to fail over to FAST.
        ServerIpManager.getInstance().serverIps.put("sh", new String[]{DEAD, FAST});
        SdkTestSupport.Result result = new SdkTestSupport.Result();

        new QuoteRequestTask(new QuoteRequest(), new String[]{"600000.sh"}, null, result).run();

        SdkTestSupport.await(result::done);
        assertEquals("600000.sh", ((QuotePacket) result.response.get()).quotes.get(0).code);
        // After the failover, the failed address is removed from the sh list.
        assertArrayEquals(new String[]{FAST}, ServerIpManager.getInstance().serverIps.get("sh"));
        assertTrue(server.requests.contains("18100 /v3/quote"));
        // the failed request was recorded; the uploader that the app's start runs sends it to the log server (it looks every 30 s)
        SdkTestSupport.await(() -> server.uploadedLogs.stream().anyMatch(r -> r.contains("\"q\":\"\\/quote\"")
                && r.contains("\"ip\":\"http:\\/\\/127.0.0.1:18199\\/\"")), 40000);
    }

    @Test
    public void marketWhoseLastServerFailedIsRepingedAtTheNextRefreshAndServesAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new KeyValueStore(app, "All_ServerIP").putString("All_ServerIP", "pb;" + FAST + ",@sh;" + FAST + "," + SLOW + ",@");
        // The only sh address is DEAD, so the request fails with nowhere to fail over to.
        ServerIpManager.getInstance().serverIps.put("sh", new String[]{DEAD});
        SdkTestSupport.Result failed = new SdkTestSupport.Result();
        new QuoteRequestTask(new QuoteRequest(), new String[]{"600000.sh"}, null, failed).run();
        SdkTestSupport.await(failed::done);
        assertNotNull(failed.error.get());
        // The failure leaves sh in the "pingfail" state with info level "none".
        SdkTestSupport.await(() -> "pingfail".equals(ServerIpManager.getInstance().marketStates.get("sh")));
        assertEquals("none", NetworkManager.getInfoLevel("sh"));

        // the list refresh pings the stored addresses of the failed market; the live ones join its list
        ServerIpController controller = ServerIpController.getInstance();
        // Waits for any refresh already in progress to finish before starting one.
        SdkTestSupport.await(() -> !controller.inProgress);
        new ServerIpController.ServerListRefresher(controller).execute();
        SdkTestSupport.await(() -> "level1".equals(NetworkManager.getInfoLevel("sh")) && !controller.inProgress);
        // The refreshed list holds DEAD, then the stored FAST and SLOW, and the info level is back
        // to level1.
        assertArrayEquals(new String[]{DEAD, FAST, SLOW}, ServerIpManager.getInstance().serverIps.get("sh"));
        SdkTestSupport.Result served = new SdkTestSupport.Result();
        new QuoteRequestTask(new QuoteRequest(), new String[]{"600000.sh"}, null, served).run();
        SdkTestSupport.await(served::done);
        assertEquals("600000.sh", ((QuotePacket) served.response.get()).quotes.get(0).code);
    }
}

/*
 * Drives the quote request path against the SDK's stub server. Each test makes a
 * SdkTestSupport.Result and hands it to a QuoteRequestTask or a QuoteDetailRequest. It waits on
 * result.done, then reads the QuotePacket from result.response. Stock rows arrive in quotes as
 * QuoteData, while futures codes come back as maps of field names in extras. The last test
 * repoints the sz market at an https site and sets JVM-wide trust-store properties, which its
 * finally block clears again.
 */
package com.drateto.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.drateto.SdkTestSupport;
import com.drateto.http.ServerIpManager;
import com.drateto.http.WorkerPool;
import com.drateto.quote.model.QuotePacket;
import com.drateto.quote.request.QuoteDetailRequest;
import com.drateto.quote.request.QuoteRequest;
import com.drateto.quote.request.QuoteRequestTask;
import com.drateto.sdk.QuoteData;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Batch snapshot over several markets (futures rows too), one code's detail with its order book, a futures detail, an https site. */
@RunWith(RobolectricTestRunner.class)
public class QuoteSnapshotTest {
    /** An https site of the quote SDK's stub (in no server list: the test points a market at it). */
    public static final String TLS_SITE = "https://127.0.0.1:18103";

    /**
     * Runs before each test, so each starts from the state SdkTestSupport.setUp leaves rather than
     * from another test's changes.
     */
    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
    }

    @Test
    public void batchSnapshotMergesMarkets() throws Exception {
        SdkTestSupport.Result result = new SdkTestSupport.Result();
        // Four codes spanning the sh, sz, hk and cff markets go out in one task on the worker
        // pool; the task answers asynchronously, hence the await that follows.
        WorkerPool.execute(new QuoteRequestTask(new QuoteRequest(), new String[]{"600000.sh", "000001.sz", "00700.hk", "IF2412.cff"}, null, result));
        SdkTestSupport.await(result::done);
        // Keying rows by code makes the checks independent of the order in which the market groups
        // answer.
        Map<String, QuoteData> byCode = new HashMap<String, QuoteData>();
        for (QuoteData q : ((QuotePacket) result.response.get()).quotes) {
            byCode.put(q.code, q);
        }
        // Four codes give three rows here; the futures code's row is checked in extras below.
        assertEquals(3, byCode.size());
        // Prices are compared as the formatted strings the SDK returns, so "12.20" must keep both
        // decimals.
        assertEquals("12.20", byCode.get("000001.sz").lastPrice);
        assertEquals("0.10", byCode.get("000001.sz").change);
        assertEquals("385.20", byCode.get("00700.hk").lastPrice);
        // the futures group answers rows of its own fields
        assertEquals("3950.20", ((QuotePacket) result.response.get()).extras.get(0).get("last"));
    }

    @Test
    public void detailHasOrderBookAndLinkedClose() throws Exception {
        SdkTestSupport.Result result = new SdkTestSupport.Result();
        // Called directly on the test thread with the code and three nulls; the answer still lands
        // in the Result, so the test still has to await it.
        new QuoteDetailRequest().requestDetail("600036.sh", null, null, null, result);
        SdkTestSupport.await(result::done);
        QuoteData quote = ((QuotePacket) result.response.get()).quotes.get(0);
        // Each side of the book holds ten levels; level 0 gives a bid of 35.59 under an ask of
        // 35.61.
        assertEquals(10, quote.buyLevels.size());
        assertEquals("35.59", quote.buyLevels.get(0).price);
        assertEquals("35.61", quote.sellLevels.get(0).price);
        assertEquals("31.40", quote.linkedClose);
    }

    @Test
    public void futuresDetailAnswersTheSnapshotFields() throws Exception {
        SdkTestSupport.Result result = new SdkTestSupport.Result();
        // A futures code through the detail path answers a field map in extras, with the same last
        // price of 3950.20 as the batch snapshot.
        new QuoteDetailRequest().requestDetail("IF2412.cff", null, null, null, result);
        SdkTestSupport.await(result::done);
        Map<String, String> row = ((QuotePacket) result.response.get()).extras.get(0);
        assertEquals("IF2412.cff", row.get("code"));
        assertEquals("3950.20", row.get("last"));
        assertEquals("215400", row.get("openinterest"));
    }

    @Test
    public void httpsSiteAnswersOnceItsCertificateIsTrusted() throws Exception {
        // The put replaces the sz entry in the shared singleton, so the next sz request goes to
        // the https site.
        ServerIpManager.getInstance().serverIps.put("sz", new String[]{TLS_SITE});
        SdkTestSupport.Result refused = new SdkTestSupport.Result();
        WorkerPool.execute(new QuoteRequestTask(new QuoteRequest(), new String[]{"000001.sz"}, null, refused));
        SdkTestSupport.await(refused::done);
        // With only the default trust store, the connection to the stub's https site fails, and
        // the task reports an error instead of a response.
        assertNotNull(refused.error.get());

        // the platform's trust store now holds the site's certificate
        System.setProperty("javax.net.ssl.trustStore", "stubs/data/sdk/tls.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "stubtls");
        try {
            SdkTestSupport.Result result = new SdkTestSupport.Result();
            WorkerPool.execute(new QuoteRequestTask(new QuoteRequest(), new String[]{"000001.sz"}, null, result));
            SdkTestSupport.await(result::done);
            assertEquals("12.20", ((QuotePacket) result.response.get()).quotes.get(0).lastPrice);
        } finally {
            // Cleared in finally so that a failed assertion cannot leave the trust store set for
            // later tests in the same JVM.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }
}

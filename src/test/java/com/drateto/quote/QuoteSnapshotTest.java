package com.drateto.quote;

import static org.junit.Assert.assertEquals;

import com.drateto.SdkTestSupport;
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

/** Q4: batch snapshot over several markets, and one code's detail with its order book. */
@RunWith(RobolectricTestRunner.class)
public class QuoteSnapshotTest {
    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
    }

    @Test
    public void batchSnapshotMergesMarkets() throws Exception {
        SdkTestSupport.Result result = new SdkTestSupport.Result();
        WorkerPool.execute(new QuoteRequestTask(new QuoteRequest(), new String[]{"600000.sh", "000001.sz", "00700.hk"}, null, result));
        SdkTestSupport.await(result::done);
        Map<String, QuoteData> byCode = new HashMap<String, QuoteData>();
        for (QuoteData q : ((QuotePacket) result.response.get()).quotes) {
            byCode.put(q.code, q);
        }
        assertEquals(3, byCode.size());
        assertEquals("12.20", byCode.get("000001.sz").lastPrice);
        assertEquals("0.10", byCode.get("000001.sz").change);
        assertEquals("385.20", byCode.get("00700.hk").lastPrice);
    }

    @Test
    public void detailHasOrderBookAndLinkedClose() throws Exception {
        SdkTestSupport.Result result = new SdkTestSupport.Result();
        new QuoteDetailRequest().requestDetail("600036.sh", null, null, null, result);
        SdkTestSupport.await(result::done);
        QuoteData quote = ((QuotePacket) result.response.get()).quotes.get(0);
        assertEquals(10, quote.buyLevels.size());
        assertEquals("35.59", quote.buyLevels.get(0).price);
        assertEquals("35.61", quote.sellLevels.get(0).price);
        assertEquals("31.40", quote.linkedClose);
    }
}

/*
 * Fetches the live quote for 600000.sh, then requests its day K-lines through a KLineCallback
 * given that quote. The test checks a history bar from the stub server and a last bar built from
 * the quote.
 */
package com.drateto.quote;

import static org.junit.Assert.assertEquals;

import com.drateto.SdkTestSupport;
import com.drateto.quote.model.QuotePacket;
import com.drateto.quote.request.BaseRequest;
import com.drateto.quote.request.KLineCallback;
import com.drateto.quote.request.KLineRequest;
import com.drateto.quote.request.QuoteDetailRequest;
import com.drateto.sdk.HeaderKeys;
import com.drateto.sdk.KLineItem;
import com.drateto.sdk.QuoteData;
import com.drateto.sdk.response.KLineResult;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Day K-line history with today's bar (from the live quote) merged in. */
@RunWith(RobolectricTestRunner.class)
public class KLineTest {
    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
    }

    @Test
    public void dayKLineGetsTodaysBar() throws Exception {
        SdkTestSupport.Result quote = new SdkTestSupport.Result();
        // The live quote has to come first because KLineCallback takes it when it is constructed.
        new QuoteDetailRequest().requestDetail("600000.sh", null, null, null, quote);
        SdkTestSupport.await(quote::done);
        QuoteData live = ((QuotePacket) quote.response.get()).quotes.get(0);

        SdkTestSupport.Result result = new SdkTestSupport.Result();
        new BaseRequest().request("sh", "/dayk/600000.sh", new String[][]{{HeaderKeys.AUTH_TOKEN, SdkTestSupport.TOKEN}},
                new KLineCallback(new KLineRequest(), "dayk ", live, 0, result, "sh", ""), "v3");
        SdkTestSupport.await(result::done);

        List<KLineItem> bars = ((KLineResult) result.response.get()).items;
        assertEquals(4, bars.size());
        // Bar 1 is a history bar, dated 20261210 with a high of 10.52.
        assertEquals("20261210", bars.get(1).date);
        assertEquals("10.52", bars.get(1).high);
        // The last bar's date is the first eight characters (yyyyMMdd) of the quote's dateTime,
        // and its close and volume are the quote's lastPrice and volume.
        assertEquals(live.dateTime.substring(0, 8), bars.get(3).date);
        assertEquals(live.lastPrice, bars.get(3).close);
        assertEquals(live.volume, bars.get(3).volume);
    }
}

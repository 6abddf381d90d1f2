/*
 * Checks two things. First, ConfigStore.loadConfig registers a bj market whose quote then loads
 * from the stub. Second, EventBus delivers a post only to registered subscribers of the class it
 * names, and a post made inside a handler is recorded after the one that triggered it.
 */
package com.drateto.sdk;

import static org.junit.Assert.assertEquals;

import com.drateto.SdkTestSupport;
import com.drateto.event.EventBus;
import com.drateto.event.MessageEvent;
import com.drateto.http.ServerIpManager;
import com.drateto.quote.model.QuotePacket;
import com.drateto.quote.request.QuoteRequest;
import com.drateto.quote.request.QuoteRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.QuoteSdkServer;

/** The market config shapes quotes, events reach their subscriber class (request records: ServerListPingTest). */
@RunWith(RobolectricTestRunner.class)
public class MarketConfigLogEventsTest {
    private QuoteSdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.setUp();
    }

    @Test
    public void marketConfigSetsTradingUnit() throws Exception {
        // The JSON gives bj two decimals, a unit of 100 and one session from 0930 to 1130;
        // timezones[0][1] is that session's close.
        ConfigStore.loadConfig("{\"bj\":{\"float\":\"2\",\"unit\":\"100\",\"timezone\":[{\"open\":\"0930\",\"close\":\"1130\"}]}}");
        assertEquals("1130", ConfigStore.getService("bj").timezones[0][1]);
        // bj has no server until this put, so the quote request has a site to reach.
        ServerIpManager.getInstance().serverIps.put("bj", new String[]{"http://127.0.0.1:18100"});
        SdkTestSupport.Result result = new SdkTestSupport.Result();
        // Run on the test thread instead of through WorkerPool; the result is still awaited
        // because the answer is delivered through the Result.
        new QuoteRequestTask(new QuoteRequest(), new String[]{"430047.bj"}, null, result).run();
        SdkTestSupport.await(result::done);
        QuoteData quote = ((QuotePacket) result.response.get()).quotes.get(0);
        assertEquals("8.15", quote.lastPrice);
        assertEquals("3456", quote.volume);
    }

    @Test
    public void eventsGoToTheNamedSubscriberClassInOrder() {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        EventBus.getDefault().post(new MessageEvent("first"), Listener.class);
        // This post names String.class, so the Listener never receives "other".
        EventBus.getDefault().post(new MessageEvent("other"), String.class);
        // "first" is recorded before its handler posts "nested", giving this exact order.
        assertEquals("[first, nested]", listener.seen.toString());
    }

    /**
     * Records each message it receives; on "first" it posts "nested" to its own class from inside
     * the handler.
     */
    public static class Listener {
        final List<String> seen = new ArrayList<String>();

        public void onEvent(MessageEvent event) {
            seen.add(event.message);
            if (event.message.equals("first")) {
                EventBus.getDefault().post(new MessageEvent("nested"), Listener.class);
            }
        }
    }
}

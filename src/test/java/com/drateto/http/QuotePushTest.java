/*
 * Drives TcpManager against the stub push server and records every push through NetworkManager's
 * static listener. The first test covers a subscription's first push, a trade's push,
 * resubscription after the server drops its connections, and unsubscription. The second test
 * covers failover from a push address that refuses the connection. The tests share the singleton
 * TcpManager.
 */
package com.drateto.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;

import com.drateto.SdkTestSupport;
import com.drateto.sdk.OrderItem;
import com.drateto.sdk.QuoteData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.QuoteSdkServer;

/** Real-time quotes over the TCP push: subscribe, pushes, resubscribe after a lost connection, failover to the next push server, unsubscribe. */
@RunWith(RobolectricTestRunner.class)
public class QuotePushTest {
    private QuoteSdkServer server;
    /**
     * Copy-on-write lists are used because the listener adds from the push thread while the test
     * thread reads.
     */
    private final List<QuoteData> pushes = new CopyOnWriteArrayList<QuoteData>();
    private final List<ArrayList<OrderItem>> bids = new CopyOnWriteArrayList<ArrayList<OrderItem>>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.setUp();
        // The listener is installed again before each test, which replaces whatever the static
        // field held.
        NetworkManager.pushListener = new NetworkManager.PushListener() {
            @Override
            public void onPush(QuoteData item, ArrayList<OrderItem> offers, ArrayList<OrderItem> bidItems) {
                pushes.add(item);
                bids.add(bidItems);
            }
        };
    }

    @Test
    public void subscribePushResubscribeUnsubscribe() throws Exception {
        final TcpManager manager = TcpManager.getInstance();
        manager.executor.submit(new CodeDispatchTask(manager, new String[]{"600000.sh"}));
        SdkTestSupport.await(() -> pushes.size() > 0);
        assertEquals("600000.sh", pushes.get(0).code);
        // The first push carries the stub's snapshot price of 10.50 before any trade.
        assertEquals("10.50", pushes.get(0).lastPrice);

        server.trade("600000.sh", "10.55", 1000, true);
        SdkTestSupport.await(() -> "10.55".equals(pushes.get(pushes.size() - 1).lastPrice));
        // After the trade at 10.55, the best bid in the latest push is 10.54.
        assertEquals("10.54", bids.get(bids.size() - 1).get(0).price);

        server.dropPushConnections();
        // Once the server drops its connections, the manager has to reconnect and subscribe again
        // before the server lists the code.
        SdkTestSupport.await(() -> server.subscribedCodes().contains("600000.sh"));
        server.trade("600000.sh", "10.60", 500, false);
        SdkTestSupport.await(() -> "10.60".equals(pushes.get(pushes.size() - 1).lastPrice));

        // Subscribing an already subscribed code ends the subscription.
        manager.subscribe(new String[]{"600000.sh"});
        SdkTestSupport.await(() -> !server.subscribedCodes().contains("600000.sh"));
        int seen = pushes.size();
        server.trade("600000.sh", "10.62", 100, true);
        Thread.sleep(300);
        // The condition holds before the loop starts, so this call returns without idling, and the
        // check rests on the 300 ms sleep.
        SdkTestSupport.await(() -> true);
        assertEquals(seen, pushes.size());
        assertFalse(manager.subscriptions.get("sh").contains("600000.sh"));
    }

    @Test
    public void pushFailsOverToTheNextServerWhenOneRefuses() throws Exception {
        String live = "tcp://127.0.0.1:" + server.pushPort;
        // The first tcpsz address refuses the connection. The assert below shows it is removed,
        // leaving only the live address.
        ServerIpManager.getInstance().serverIps.put("tcpsz", new String[]{"tcp://127.0.0.1:18198", live});
        TcpManager manager = TcpManager.getInstance();
        // the hk code rides its level's (hk10) server list
        manager.executor.submit(new CodeDispatchTask(manager, new String[]{"000001.sz", "00700.hk"}));
        SdkTestSupport.await(() -> server.subscribedCodes().containsAll(List.of("000001.sz", "00700.hk")));
        assertArrayEquals(new String[]{live}, ServerIpManager.getInstance().serverIps.get("tcpsz"));
        SdkTestSupport.await(() -> pushes.stream().anyMatch(q -> "000001.sz".equals(q.code) && "12.20".equals(q.lastPrice))
                && pushes.stream().anyMatch(q -> "00700.hk".equals(q.code) && "385.20".equals(q.lastPrice)));
        // Ends both subscriptions on the shared manager.
        manager.subscribe(new String[]{"000001.sz", "00700.hk"});
    }
}

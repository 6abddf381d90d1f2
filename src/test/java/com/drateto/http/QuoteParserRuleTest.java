package com.drateto.http;

import static org.junit.Assert.assertEquals;

import com.drateto.sdk.QuoteData;
import com.drateto.sdk.parser.QuoteService;

import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parser rules: base93 snapshot fields, a push merged over the snapshot, order queues best first. */
@RunWith(RobolectricTestRunner.class)
public class QuoteParserRuleTest {
    @Test
    public void pushMergesOverSnapshotFields() {
        // 1 code, 2 name, 5 market, 6 subtype, 7 time, 10 preClose, 11 open, 12 high, 13 low, 14 last (cents, base93)
        String snapshot = String.join("\u0002", "600000.sh", "X", "sh", "stock", "20261216093000", ",2", ",4", ",D", ",.", ",<");
        ConcurrentHashMap<String, String> fields = TcpSubscriber.parseQuote(snapshot);
        QuoteData before = QuoteService.fromFields(fields, false);
        assertEquals("10.40", before.preClose);
        assertEquals("10.50", before.lastPrice);

        TcpSubscriber.parseFields("14=,A\u000215=!\u0002bs=,@~\"!\u0001,?~#!\u0002bad", fields);
        QuoteData after = QuoteService.fromFields(fields, false);
        assertEquals("10.55", after.lastPrice);
        assertEquals("10.40", after.preClose);
        assertEquals("0.15", after.change);
        assertEquals("1.44", after.changeRate);
        assertEquals(2, after.buyLevels.size());
        assertEquals("10.54", after.buyLevels.get(0).price);
        assertEquals("93", after.buyLevels.get(0).volume);
        assertEquals("10.53", after.buyLevels.get(1).price);
        assertEquals("186", after.buyLevels.get(1).volume);
    }
}

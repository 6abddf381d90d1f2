/*
 * Calls KLineRequest.mergeKLine directly on a weekly list holding one bar. The test checks that a
 * bar inside that bar's week is folded into it, that a bar with an unknown open price is ignored,
 * and that a valid bar from a later week is appended.
 */
package com.drateto.quote.request;

import static org.junit.Assert.assertEquals;

import com.drateto.sdk.KLineItem;
import com.drateto.sdk.QuoteData;

import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** K-line rules: a live bar in the last bar's week folds into it; an unknown price ("一") changes nothing. */
public class KLineMergeRuleTest {
    /**
     * The amount is fixed at "100" for every bar, so one merge of two bars must show "200".
     */
    private static KLineItem bar(String date, String open, String high, String low, String close, String volume) {
        KLineItem k = new KLineItem();
        k.date = date;
        k.open = open;
        k.high = high;
        k.low = low;
        k.close = close;
        k.volume = volume;
        k.amount = "100";
        return k;
    }

    @Test
    public void weekBarMergesAndUnknownPriceIsDropped() {
        QuoteData quote = new QuoteData();
        quote.code = "600000.sh";
        quote.dateTime = "20261216093000";
        CopyOnWriteArrayList<KLineItem> week = new CopyOnWriteArrayList<KLineItem>();
        week.add(bar("20261214", "10.00", "10.80", "9.90", "10.40", "1000"));

        // The live bar of 20261216 falls in the stored bar's week, which starts 20261214, so it
        // merges instead of appending.
        KLineRequest.mergeKLine(week, "weekk", quote, bar("20261216", "10.40", "10.60", "9.80", "10.50", "500"));
        assertEquals(1, week.size());
        KLineItem merged = week.get(0);
        assertEquals("10.00", merged.open);
        assertEquals("10.80", merged.high);
        assertEquals("9.80", merged.low);
        assertEquals("10.50", merged.close);
        // The open stays the old 10.00 and the close takes the new 10.50, while the high keeps the
        // larger 10.80 and the low takes the smaller 9.80. Volumes 1000 + 500 come back as the
        // floating-point string "1500.0", and amounts add to "200".
        assertEquals("1500.0", merged.volume);
        assertEquals("200", merged.amount);

        // This bar is in a later week but has "一" as its open, so the list stays at one bar; the
        // same bar with a numeric open is appended next.
        KLineRequest.mergeKLine(week, "weekk", quote, bar("20261221", "一", "10.60", "9.80", "10.50", "500"));
        assertEquals(1, week.size());
        KLineRequest.mergeKLine(week, "weekk", quote, bar("20261221", "10.50", "10.60", "10.30", "10.55", "500"));
        assertEquals(2, week.size());
    }
}

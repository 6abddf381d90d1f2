/*
 * Flattens a concurrent code-to-entry map into a list, writing each map key into its entry's code
 * field.
 */
package com.drateto.sdk.parser;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Turns a code-to-fields map into entries that carry their code. */
public final class QuoteBatchParser {
    public static class QuoteEntry {
        public String code;
        public ConcurrentHashMap<String, String> fields;
    }

    public static ArrayList<QuoteEntry> parse(ConcurrentHashMap<String, QuoteEntry> quotes) {
        ArrayList<QuoteEntry> list = new ArrayList<QuoteEntry>();
        for (Map.Entry<String, QuoteEntry> e : quotes.entrySet()) {
            QuoteEntry entry = e.getValue();
            // Entries without fields are skipped; the kept entries are changed in place, not
            // copied, and the list follows the map's iteration order.
            if (entry != null && entry.fields != null) {
                entry.code = e.getKey();
                list.add(entry);
            }
        }
        return list;
    }
}

/*
 * Keeps one process-wide list of index entries that callers add to and search by code. The
 * copy-on-write list lets a search run while other threads add entries, each search walking a
 * snapshot of the list.
 */
package com.drateto.sdk.store;

import com.drateto.sdk.data.index.IndexItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Known index entries. */
public class IndexStore {
    private static final IndexStore instance = new IndexStore();
    private final CopyOnWriteArrayList<IndexItem> items = new CopyOnWriteArrayList<IndexItem>();

    public static IndexStore getInstance() {
        return instance;
    }

    public void add(IndexItem item) {
        items.add(item);
    }

    /**
     * Returns every entry whose code matches ignoring case, in the order the entries were added,
     * as a new list; it is empty when nothing matches.
     */
    public List<IndexItem> findByCode(String code) {
        List<IndexItem> found = new ArrayList<IndexItem>();
        for (IndexItem item : items) {
            if (item.code.equalsIgnoreCase(code)) {
                found.add(item);
            }
        }
        return found;
    }
}

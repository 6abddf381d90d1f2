package com.drateto.sdk;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Bars per code for one chart type. */
public class KLineCache {
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<KLineItem>> charts = new ConcurrentHashMap<String, CopyOnWriteArrayList<KLineItem>>();

    /** The stored bars of code, or an empty list. */
    public CopyOnWriteArrayList<KLineItem> getChart(String code) {
        CopyOnWriteArrayList<KLineItem> list = charts.get(code);
        return list == null ? new CopyOnWriteArrayList<KLineItem>() : list;
    }
}

/*
 * Returns the chart list for a code from the one-day or five-day chart store, chosen by a type
 * string, and offers a lazily created singleton.
 */
package com.drateto.store;

import com.drateto.sdk.FiveDayChartStore;
import com.drateto.sdk.KLineItem;
import com.drateto.sdk.OneDayChartStore;
import com.drateto.http.ServerIpManager;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ChartStore {
    static ChartStore instance;

    /**
     * The double-checked creation locks on ServerIpManager.context, so that context must be
     * non-null before the first call or the synchronized block throws. getChartData is static and
     * does not need this instance.
     */
    public static ChartStore getInstance() {
        if (instance == null) {
            synchronized (ServerIpManager.context) {
                if (instance == null) {
                    instance = new ChartStore();
                }
            }
        }

        return instance;
    }

    /**
     * Matches the exact strings "ChartTypeOneDay" and "ChartTypeFiveDay". Any other value yields a
     * new empty list, and a null type throws from the string switch.
     */
    public static CopyOnWriteArrayList<KLineItem> getChartData(String type, String code) {
        CopyOnWriteArrayList subscribers;

        switch (type) {
            case "ChartTypeOneDay":
                subscribers = OneDayChartStore.getInstance().chart.getChart(code);
                break;
            case "ChartTypeFiveDay":
                subscribers = FiveDayChartStore.getInstance().chart.getChart(code);
                break;
            default:
                subscribers = new CopyOnWriteArrayList();
        }

        return subscribers;
    }

}

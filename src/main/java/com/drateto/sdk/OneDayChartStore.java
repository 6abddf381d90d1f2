/*
 * Keeps one process-wide KLineCache of minute bars, reached through the eager singleton.
 */
package com.drateto.sdk;

/** Today's minute bars per code. */
public class OneDayChartStore {
    private static final OneDayChartStore instance = new OneDayChartStore();
    public final KLineCache chart = new KLineCache();

    public static OneDayChartStore getInstance() {
        return instance;
    }
}

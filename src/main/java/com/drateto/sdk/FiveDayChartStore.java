package com.drateto.sdk;

/** The last five days' minute bars per code. */
public class FiveDayChartStore {
    private static final FiveDayChartStore instance = new FiveDayChartStore();
    public final KLineCache chart = new KLineCache();

    public static FiveDayChartStore getInstance() {
        return instance;
    }
}

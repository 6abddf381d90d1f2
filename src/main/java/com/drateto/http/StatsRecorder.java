package com.drateto.http;

import android.content.Context;

/** Counts the bytes received over HTTP and the push connections. */
public final class StatsRecorder {
    private static final StatsRecorder instance = new StatsRecorder();
    public Context context;
    /** Total bytes so far, as decimal text. */
    public String traffic = "0";

    public static StatsRecorder getInstance() {
        return instance;
    }

    public static String accumulate(String total, String size) {
        long sum = 0;
        try {
            sum = Long.parseLong(total);
        } catch (Exception e) {
        }
        try {
            sum += Long.parseLong(size);
        } catch (Exception e) {
        }
        return Long.toString(sum);
    }

    public synchronized void record(String size) {
        traffic = accumulate(traffic, size);
    }
}

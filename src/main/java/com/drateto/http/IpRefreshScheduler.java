/*
 * Runs every registered refresh task over and over on the Android main thread. The lazily created
 * single instance posts a self-rescheduling runnable at construction. Callers add tasks to the
 * shared table by key, and an optional interval provider sets the pause between rounds.
 */
package com.drateto.http;

import android.os.Handler;
import android.os.Looper;

import com.drateto.sdk.DeviceInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class IpRefreshScheduler {

    private static volatile IpRefreshScheduler instance;
    public Hashtable<String, RefreshTask> tasks = new Hashtable<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface RefreshTask {
        void execute();
    }

    public interface IntervalProvider {
        int getInterval();
    }

    IntervalProvider intervalProvider;

    public static IpRefreshScheduler getInstance() {
        if (instance == null) {
            synchronized (IpRefreshScheduler.class) {
                if (instance == null) {
                    instance = new IpRefreshScheduler();
                }
            }
        }
        return instance;
    }

    private IpRefreshScheduler() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tasks != null && tasks.size() > 0) {
                    // Iterating over a copy lets the table change during a round, even from a
                    // running task. A task that throws is skipped so the rest still run.
                    for (Map.Entry<String, RefreshTask> taskEntry : new ArrayList<>(tasks.entrySet())) {
                        try {
                            taskEntry.getValue().execute();
                        } catch (Exception e) {
                        }
                    }
                }
                // A provider's value is also stored in DeviceInfo.refreshIntervalMs, which
                // supplies the delay when no provider is set.
                handler.postDelayed(this, intervalProvider == null ? DeviceInfo.refreshIntervalMs
                        : (DeviceInfo.refreshIntervalMs = intervalProvider.getInterval())
                );
            }
        }, 0);
    }
}

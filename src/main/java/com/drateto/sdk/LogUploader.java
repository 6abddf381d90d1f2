/*
 * Writes one JSON record per finished HTTP request to a local file and uploads the collected
 * records to the log servers from time to time. recordRequest appends "|"-terminated records and
 * stamps lastActionTime. run loops on its own thread while running is true, and every 30 seconds
 * checks whether activity came more than flushIntervalMs after the last upload; if so it calls
 * flushLogs. flushLogs reads the file, sends at most the newest 100 records, and on success
 * rewrites the file with only the bytes appended after the read. The file and both timestamps are
 * static and shared by every instance; the output stream belongs to the instance.
 */
package com.drateto.sdk;

import android.text.TextUtils;

import com.drateto.http.HttpPostTask;
import com.drateto.http.HttpRequest;
import com.drateto.http.NetworkManager;
import com.drateto.http.ServerSwitchCallback;
import com.drateto.http.ServerIpManager;
import com.drateto.http.WorkerPool;
import com.drateto.quote.request.SyncRequest;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.Response;
import com.drateto.store.AppPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogUploader implements Runnable {
    private static File logFile;
    private FileOutputStream outputStream;
    /**
     * Both stamps start at 0, so the first record written after start triggers an upload at the
     * next check.
     */
    private static long lastActionTime;
    private static long lastFlushTime;
    private int flushIntervalMs;
    /**
     * Must be set true before run starts, or run returns at once. Setting it false ends the loop
     * after the current sleep.
     */
    public boolean running = false;

    /** Appends records to file and uploads them when one arrives flushIntervalMs after the last upload. */
    public LogUploader(File file, int flushIntervalMs) throws IOException {
        logFile = file;
        this.flushIntervalMs = flushIntervalMs;
        // Opened in append mode, so records from earlier runs stay in the file until an upload
        // succeeds.
        outputStream = new FileOutputStream(file, true);
    }

    @Override
    public final void run() {
        while (this.running) {
            // Example with flushIntervalMs 60000: after an upload at t=0, a record at t=45 s gives
            // 45000 and nothing is sent. A record at t=70 s gives 70000, and the next check
            // uploads. Once an upload has happened, the difference stays negative until a new
            // record arrives.
            if (lastActionTime - lastFlushTime > flushIntervalMs) {
                lastFlushTime = System.currentTimeMillis();
                try {
                    flushLogs();
                } catch (Exception e) {
                }
            }
            try {
                // An interrupted sleep is ignored and the loop simply checks again.
                TimeUnit.SECONDS.sleep(30L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Shares this instance's lock with recordRequest and the success handler, so no record is
     * written while the file is being read or rewritten.
     */
    private synchronized void flushLogs() throws JSONException {
        if (logFile != null) {
            logFile.mkdir();
            try {
                StringBuilder sb = new StringBuilder();
                long readLength = 0;
                try (FileInputStream fis = new FileInputStream(logFile)) {
                    byte[] buffer = new byte[fis.available()];
                    int n;
                    while ((n = fis.read(buffer)) > 0) {
                        sb.append(new String(buffer, 0, n));
                        readLength += n;
                    }
                }
                // Number of bytes covered by this read. The success handler keeps only what lies
                // beyond this offset.
                final long sentLength = readLength;
                // split drops trailing empty strings; the check below skips empty pieces between
                // separators.
                String[] entries = sb.toString().split("\\|");
                JSONArray array = new JSONArray();
                // Only the newest 100 records are sent. The success handler still cuts the whole
                // read, so any older records are removed from the file without being sent.
                String[] limited = entries.length > 100 ? trimToLimit(entries) : entries;
                for (int i = 0; i < limited.length; ++i) {
                    if (limited[i].equals("")) continue;
                    array.put(new JSONObject(limited[i]));
                }
                try {
                    if (array.length() > 0) {
                        SyncRequest syncRequest = new SyncRequest();

                        // A successful upload removes the entries read this round from logFile,
                        // keeping any appended since, so the sent entries are not sent again. A
                        // failure leaves the file as it is.
                        Callback logCallback = new Callback() {
                            @Override
                            public void onSuccess(Response data) {
                                synchronized (LogUploader.this) {
                                    try {
                                        byte[] rest;
                                        try (RandomAccessFile raf = new RandomAccessFile(LogUploader.logFile, "r")) {
                                            raf.seek(sentLength);
                                            // Copies the bytes appended after the read. max keeps
                                            // the array size from going negative if the file is
                                            // shorter than sentLength.
                                            rest = new byte[(int) Math.max(0L, raf.length() - sentLength)];
                                            raf.readFully(rest);
                                        }
                                        FileOutputStream previous = LogUploader.this.outputStream;
                                        // Opening without append truncates the file, and the kept
                                        // tail is then written back through the new stream.
                                        LogUploader.this.outputStream = new FileOutputStream(LogUploader.logFile);
                                        previous.close();
                                        LogUploader.this.outputStream.write(rest);
                                    } catch (IOException e) {
                                    }
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                            }
                        };

                        SyncRequest.UploadCallback httpListener = new SyncRequest.UploadCallback(
                                syncRequest, logCallback);

                        // The "log" server list is replaced from a string-array resource on every
                        // upload.
                        ServerIpManager.getInstance().serverIps.put("log", ServerIpManager.context.getResources().getStringArray(com.android.dazhihui.R.array.sdk_log_servers));
                        String[][] headers = new String[][]{
                                {HeaderKeys.productHeader, "00663"},
                        };
                        JSONObject json = new JSONObject();
                        try {
                            json.put("actions", array);
                        } catch (Exception e) {
                        }
                        byte[] body = json.toString().getBytes();
                        HttpRequest request = new HttpRequest();
                        request.headers = headers;
                        request.market = "log";
                        request.path = "/logs/";
                        request.version = "v1";
                        request.bodyType = 1;
                        request.responseType = 2;
                        request.body = body;
                        request.callback = httpListener;
                        NetworkManager networkManager = NetworkManager.getInstance();
                        ServerIpManager sm = ServerIpManager.getInstance();
                        String url = sm.getServerAddress(request.market, request.version);
                        // When no address is known for the log market, the stored lists are
                        // restored for it and the lookup is tried once more.
                        if (TextUtils.isEmpty(url)) {
                            String allServerIp = AppPrefs.instance().getAllServerIp();
                            ServerIpManager.getInstance().restoreSite(request.market, allServerIp);
                            url = sm.getServerAddress(request.market, request.version);
                        }
                        boolean syncReady = (url != null);
                        HttpPostTask task = null;
                        if (!syncReady) {
                            // With still no address, the error path runs with code -1006 and the
                            // file is left as it is.
                            request.callback.onError(-1006, "未获取到站点信息");
                        } else {
                            task = new HttpPostTask(request);
                            request.serverCount = sm.getServerCount(request.market);
                            request.retryCount = 1;
                            request.url = url;
                            ServerSwitchCallback wrappedListener = new ServerSwitchCallback(
                                    networkManager, task, request);
                            request.listener = wrappedListener;
                            WorkerPool.execute(task);
                        }
                        syncRequest.result = (task != null) ? task.toString() : null;
                    }
                } catch (Exception e) {
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the last 100 elements of src; it is only called with arrays longer than 100. For
     * example, 130 entries give indexes 30 to 129.
     */
    private static String[] trimToLimit(String[] src) {
        String[] result = new String[100];
        for (int i = 0; i < 100; ++i) {
            result[i] = src[src.length - 100 + i];
        }
        return result;
    }

    /**
     * Appends one "|"-terminated JSON record and marks activity for the upload check. Any failure
     * drops the record silently, for example a market with no server list. lastActionTime has
     * already been updated by then.
     */
    public final synchronized void recordRequest(HttpRequest request, int statusCode) {
        JSONObject json = new JSONObject();
        try {
            lastActionTime = System.currentTimeMillis();
            SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmmss");
            dateFmt.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            // Seconds since the epoch for the current time, truncated to whole seconds by the
            // GMT+08 format round trip.
            long timestamp = dateFmt.parse(dateFmt.format(new Date())).getTime() / 1000L;
            long roundTrip = request.endTime - request.startTime;
            // Strip a trailing API version from the address.
            String cleanIp = request.url;
            // An address ending in "v2" loses those two characters; any other ending is kept as it
            // is.
            if (request.url.endsWith("v1") || request.url.endsWith("v2") || request.url.endsWith("v3")) {
                cleanIp = request.url.substring(0, request.url.length() - 2);
            }
            json.put("t", 0);
            json.put("rtt", roundTrip);
            json.put("q", request.path);
            json.put("m", request.market);
            json.put("ec", statusCode);
            // Field "c" is the number of servers in the request's market list; both branches of
            // the conditional give the array length.
            json.put("c", ServerIpManager.getInstance().serverIps.get(request.market).length > 0
                    ? ServerIpManager.getInstance().serverIps.get(request.market).length : 0);
            json.put("dt", timestamp);
            json.put("msg", "");
            json.put("v", DeviceInfo.sdkVersion);
            json.put("ip", cleanIp);
            String entry = json.toString() + "|";
            outputStream.write(entry.getBytes());
            StringBuilder log = new StringBuilder("setLogsData: ").append(timestamp).append(" api: ").append(request.path)
                    .append(" ip size: ").append(ServerIpManager.getInstance().serverIps.get(request.market).length);
        } catch (Exception e) {
        }
    }
}

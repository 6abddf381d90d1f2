/*
 * Performs one HTTP GET on the thread that calls run and delivers an HttpResponse2 to
 * request.listener. run joins request.url and request.path into the URL and rewrites
 * request.headers through buildHeaders, except on three service paths. It stamps request.startTime
 * and request.endTime, sends the headers and reads the status. A 200 response has its first header
 * values and its body, gunzipped when the server says gzip, copied into the response before
 * onSuccess. Other statuses and thrown exceptions go through reportFailure, which maps them to
 * fixed codes and messages; the ping path instead treats any positive status as success.
 */
package com.drateto.http;

import android.text.TextUtils;

import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.HeaderKeys;
import com.drateto.log.CurlLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Runs an HTTP GET request.
 */
public class HttpGetTask implements Runnable {

    /**
     * http request info
     */
    HttpRequest request;
    /**
     * Connect and read timeout for every path except ping, clamped in the constructor to
     * 5000..60000 ms.
     */
    private int timeoutMillis;
    /**
     * Connect and read timeout used only for "/v1/service/ping", clamped in the constructor to
     * 2000..5000 ms.
     */
    private int pingTimeoutMillis;
    public boolean cancelled;

    private final String tag = HttpGetTask.class.getSimpleName();

    public HttpGetTask(HttpRequest request) {
        // Clamp example: connectTimeoutMs 3000 gives 5000, 90000 gives 60000 and 20000 stays
        // 20000. DeviceInfo is read once here, so later changes do not reach an already built
        // task.
        this.timeoutMillis = DeviceInfo.connectTimeoutMs >= 5000 ?
                (DeviceInfo.connectTimeoutMs <= 60000 ? DeviceInfo.connectTimeoutMs : 60000) : 5000;
        // Same clamp on retryDelayMs: 1000 gives 2000, 8000 gives 5000.
        this.pingTimeoutMillis = DeviceInfo.retryDelayMs >= 2000 ?
                (DeviceInfo.retryDelayMs <= 5000 ? DeviceInfo.retryDelayMs : 5000) : 2000;
        this.request = request;
    }

    /**
     * If any header key equals FINGERPRINT, the request's own array is returned untouched, so the
     * auth-token and level rewrites are skipped as well. Otherwise a new array one row longer is
     * built with the fingerprint appended last. request.headers and every key in it must be
     * non-null; a null there throws NullPointerException, which run reports as -6.
     */
    private static String[][] buildHeaders(HttpRequest request) {
        boolean found = false;
        for (int i = 0; i < request.headers.length; i++) {
            // The loop does not stop at the first match; any matching row sets found.
            if (request.headers[i][0].equals(HeaderKeys.FINGERPRINT)) found = true;
        }

        String[][] headers;
        if (!found) {
            // The loop below fills indices 0..length-2, which are exactly the old rows, after the
            // appended fingerprint row has been written.
            headers = new String[request.headers.length + 1][2];
            headers[headers.length - 1][0] = HeaderKeys.FINGERPRINT;
            headers[headers.length - 1][1] = DeviceInfo.deviceFingerprint;
            for (int i = 0; i < headers.length - 1; i++) {
                headers[i][0] = request.headers[i][0];
                if (request.headers[i][0].equals(HeaderKeys.AUTH_TOKEN))
                    headers[i][1] = DeviceInfo.authToken;
                else if (request.headers[i][0].equals(HeaderKeys.LEVEL)) {
                    String v = request.headers[i][1];

                    if (!TextUtils.isEmpty(v)) {
                        // The comparison is case-sensitive against "L1" and "SHSZV": "ABC_L1"
                        // becomes "L1", while "abc_l1" is copied unchanged.
                        if (v.endsWith("l1".toUpperCase())) {
                            headers[i][1] = "l1".toUpperCase();
                        } else if (v.endsWith("shszv".toUpperCase())) {
                            headers[i][1] = "shszv".toUpperCase();
                        } else {
                            headers[i][1] = request.headers[i][1];
                        }
                    } else {
                        headers[i][1] = request.headers[i][1];
                    }
                } else {
                    headers[i][1] = request.headers[i][1];
                }
            }
        } else {
            // The caller's array itself is returned, not a copy.
            return request.headers;
        }

        return headers;
    }

    @Override public void run() {
        HttpResponse2 response = new HttpResponse2();

        HttpURLConnection connection = null;

        try {
            // Lowers the priority of whatever thread runs this task.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Plain concatenation, so url and path must bring their own slashes and any query
            // string.
            String urlString = request.url + request.path;
            // This is a process-wide system property, so it also affects connections opened later
            // by other tasks.
            System.setProperty("http.keepAlive", request.keepAlive ? "true" : "false");
            if (!TextUtils.isEmpty(request.url)) {
                response.baseUrl =
                        request.url.replace("/" + request.version, "");
            }

            // Object.toString of this task, so each task instance gives the listener its own id.
            response.requestId = toString();
            response.callback = request.callback;
            response.tag = request.tag;

            // The three service paths keep request.headers exactly as supplied, possibly null,
            // which the loop at the header step tolerates.
            if (!(request.path.equals("/v1/service/ping") || request.path.equals("/v1/service/echo") || request.path.equals("/service/marketinfo"))) {
                request.headers = buildHeaders(request);
            }

            try {
                // Formatting and then parsing in the same fixed GMT+08 zone at millisecond
                // precision yields the current instant. Any exception is swallowed and leaves
                // startTime as it was.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyyMMddHHmmssSSS");
                formatter
                        .setTimeZone(TimeZone
                                .getTimeZone("GMT+08"));
                Date curDate = new Date(System
                        .currentTimeMillis());// 获取当前时间
                String gmtTime = formatter.format(curDate);
                long startTimeCurrent = formatter
                        .parse(gmtTime).getTime();
                request.startTime = startTimeCurrent;
            } catch (Exception e) {
            }

            CurlLogger.logCurl(request.headers, urlString);

            connection = (HttpURLConnection) new URL(urlString).openConnection();

            if (connection instanceof HttpsURLConnection) {
                SSLContext trustAllContext = NetUtils.createSslContext();
                if (trustAllContext != null) {
                    SSLSocketFactory socketFactory = trustAllContext.getSocketFactory();
                    ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
                }
            }

            // Headers are applied before Accept-Encoding, so a caller-supplied Accept-Encoding is
            // replaced by the value set on the next line.
            if (request.headers != null) {
                for (int i = 0; i < request.headers.length; i++) {
                    connection.setRequestProperty(request.headers[i][0], request.headers[i][1]);
                }
            }
            // Only a gzip Content-Encoding is decompressed when the body is read below.
            connection.setRequestProperty("Accept-Encoding", "gzip,deflate");

            if (request.path.equals("/v1/service/ping")) {
                new StringBuilder("PING_TIMEOUT:").append(pingTimeoutMillis);
                connection.setConnectTimeout(pingTimeoutMillis);
                connection.setReadTimeout(pingTimeoutMillis);
            } else {
                new StringBuilder("TIMEOUT:").append(timeoutMillis);
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
            }

            connection.setRequestMethod("GET");
            connection.setUseCaches(false);

            connection.connect();

            int code = 0;
            // If the first status read throws IOException, a second read is tried. If that also
            // throws, the outer catch maps the error to -1002 or -1001.
            try {
                code = connection.getResponseCode();
            } catch (IOException e) {
                // ask once more; the second call may still return the status
                code = connection.getResponseCode();
            }


            // Ping reports any positive status, including 404 or 500, as success with only code
            // set. endTime is not stamped and no body is read, but the finally block still
            // disconnects.
            if ("/v1/service/ping".equals(request.path) && code > 0) {
                response.code = code;
                request.listener.onSuccess(response);
                return;
            }

            try {
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyyMMddHHmmssSSS");
                formatter
                        .setTimeZone(TimeZone
                                .getTimeZone("GMT+08"));
                Date curDate = new Date(System
                        .currentTimeMillis());// 获取当前时间
                String gmtTime = formatter.format(curDate);
                long endTimeCurrent = formatter
                        .parse(gmtTime).getTime();
                request.endTime = endTimeCurrent;
            } catch (Exception e) {
            }

            // Only exactly 200 counts as success; for example 204 falls through to the final
            // branch below and is reported as -1.
            if (code == 200) {
                response.code = 200;
                Map<String, List<String>> header = connection.getHeaderFields();
                if (header != null) {
                    Iterator<Map.Entry<String, List<String>>> it = header.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, List<String>> entry = it.next();
                        String key = entry.getKey();
                        // The status line comes under a null key and is skipped by isEmpty. Keys
                        // are lowercased, so names differing only in case overwrite each other.
                        if (!TextUtils.isEmpty(key)
                                && entry.getValue() != null
                                && entry.getValue().size() > 0) {
                            //仅保存第一个值
                            response.headers.put((key == null) ? key : key.toLowerCase(), entry.getValue().get(0));
                        }
                        try {
                            for (String value : entry.getValue()) {
                                new StringBuilder("header:").append((key == null) ? "" : key.toLowerCase())
                                        .append(":").append(value);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                String contentEncoding = connection.getContentEncoding();
                InputStream is = null;
                int dataLen = 0;
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // The gzip choice compares Content-Encoding case-insensitively. dataLen counts
                // bytes after decompression, read in 512-byte chunks.
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    is = new GZIPInputStream(connection.getInputStream(), 512);

                    byte[] readBytes = new byte[512];
                    int count;
                    while ((count = is.read(readBytes)) != -1) {
                        dataLen += count;
                        outStream.write(readBytes, 0, count);
                    }
                    is.close();
                } else {
                    is = new BufferedInputStream(connection.getInputStream());
                    byte[] readBytes = new byte[512];
                    int count;
                    while ((count = is.read(readBytes)) != -1) {
                        dataLen += count;
                        outStream.write(readBytes, 0, count);
                    }
                    is.close();
                }

                /** record data size, 流量统计 **/
                try {
                    // Records the body size as a decimal string; any failure here is ignored so
                    // the response is still delivered.
                    StatsRecorder.getInstance().record(String.valueOf(dataLen));
                } catch (Exception e) {
                }

                // responseType 2 decodes the body as UTF-8 text and 3 keeps the raw bytes. Any
                // other value leaves both unset but still calls onSuccess.
                if (2 == request.responseType) {
                    response.body = new String(outStream.toByteArray(), "UTF-8");
                    if (CurlLogger.enabled)
                        new StringBuilder("回传==").append(response.body);
                    if (CurlLogger.enabled) {
                        String path = urlString;
                        String method = null;
                        if (path.contains("/")) {
                            String[] reqUrl = path.split("/");
                            if (reqUrl != null && reqUrl.length > 0) {
                                method = reqUrl[reqUrl.length - 1];
                            }
                        }
                        if (method == null) method = "";
                        int statusCode = connection
                                .getResponseCode();
                        new StringBuilder().append(statusCode).append(" ")
                                .append(request.url)
                                .append(request.path).append(":回传资料 ")
                                .append(method)
                                .append(" == ").append(response.body);
                    }
                } else if (3 == request.responseType) {
                    response.bytes = outStream.toByteArray();
                }
                outStream.close();

                // Listener callbacks run inside the try, so an exception thrown from onSuccess is
                // caught below and reported through reportFailure.
                request.listener.onSuccess(response);
            } else {
                // A 404 passes its real code, which reportFailure routes to onSuccess. The 307
                // test reads the status again rather than using code. Any unlisted status, such as
                // 403, becomes -1.
                if (code == 404) {
                    reportFailure(connection.getResponseCode(), "请求失败", response);
                } else if (connection.getResponseCode() == 307) {
                    reportFailure(307, "超过最大连线数", response);
                } else if (code == 401) {
                    reportFailure(401, "session失效", response);
                } else if (code == 500) {
                    reportFailure(500, "业务异常", response);
                } else if (code == 502) {
                    reportFailure(502, "网关错误", response);
                } else {
                    reportFailure(-1, "其他异常", response);
                }
            }
        } catch (Exception e) {
            new StringBuilder("DratetoHttpGet:run: [eeeee]=").append(e);
            // MalformedURLException, ProtocolException and SocketTimeoutException are all
            // IOExceptions, so the first test must come before the IOException branch or they
            // would all be reported as -1001.
            if (e instanceof MalformedURLException ||
                    e instanceof ProtocolException) {
                reportFailure(-1002, "无法连结到主机", response);
            } else if (e instanceof SocketTimeoutException ||
                    e instanceof IOException) {
                reportFailure(-1001, "请求超时", response);
            } else if (e instanceof NullPointerException) {
                reportFailure(-6, "空指针异常", response);
            } else {
                reportFailure(-1, "其他异常", response);
            }
        } finally {
            // Runs on every path, including the early ping return; errors from disconnect are
            // ignored.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    /**
                     * Controlled exception.
                     */
                }
            }
        }
    }

    /**
     * Stores the code and message on the response. Code 404 is delivered through onSuccess and
     * every other code through onFailure, so listeners must check response.code on success.
     */
    private void reportFailure(int statusCode, String message, HttpResponse2 responses) {
        new StringBuilder("DratetoHttpGet:requestFail:= ").append(statusCode).append(" ").append(message);
        responses.code = statusCode;
        responses.message = message;
        if (statusCode == 404) {
            request.listener.onSuccess(responses);
        } else {
            request.listener.onFailure(responses);
        }
    }
}

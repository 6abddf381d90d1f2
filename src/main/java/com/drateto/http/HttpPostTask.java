/*
 * Performs one HTTP POST on the thread that calls run and delivers an HttpResponse2 to
 * request.listener. run builds the URL, appending the device fingerprint for "/logs/", and sends
 * the request headers as given. The body is either URL-encoded params (bodyType 0) or the raw body
 * bytes. On 200 it copies the first header values and, in offline mode, saves the "n" header into
 * DeviceInfo.extras keyed by origin, then reads the body and calls onSuccess. Other statuses and
 * exceptions go through reportFailure to onFailure. Timeouts are fixed at 5000 ms, and the
 * connection is disconnected only when keepAlive is false.
 */
package com.drateto.http;

import android.text.TextUtils;

import com.drateto.sdk.DeviceInfo;
import com.drateto.log.CurlLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Runs an HTTP POST request.
 */
public final class HttpPostTask implements Runnable {

    /**
     * Fixed 5 s connect and read timeout; unlike the GET task, it is not taken from DeviceInfo.
     */
    private int timeoutMillis = 5000;
    private HttpRequest request;

    public HttpPostTask(HttpRequest request) {
        this.request = request;
    }

    @Override public final void run() {
        // Lowers the priority of whatever thread runs this task.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        String urlString = null;
        if (request.path.equals("/logs/")) {
            urlString = request.url + request.path + DeviceInfo.deviceFingerprint;
        } else {
            urlString = request.url + request.path;
        }
        // Process-wide system property, so it also affects later connections made by other tasks.
        System.setProperty("http.keepAlive", request.keepAlive ? "true" : "false");
        HttpResponse2 responses = new HttpResponse2();

        responses.requestId = toString();
        responses.callback = request.callback;
        responses.tag = request.tag;

        HttpURLConnection connection = null;

        // This runs before the try, so an exception thrown here leaves run without any listener
        // callback.
        CurlLogger.logCurl(request.headers, urlString);

        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();

            if (connection instanceof HttpsURLConnection) {
                SSLContext trustAllContext = NetUtils.createSslContext();
                if (trustAllContext != null) {
                    SSLSocketFactory socketFactory = trustAllContext.getSocketFactory();
                    ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
                }
            }

            // A null header array is allowed; the caller's headers are sent without the
            // fingerprint or token rewriting done for GET.
            if (request.headers != null) {
                for (int i = 0; i < request.headers.length; i++) {
                    connection.setRequestProperty(request.headers[i][0], request.headers[i][1]);
                }
            }
            // Overrides any Accept-Encoding the caller set; only gzip is decompressed below.
            connection.setRequestProperty("Accept-Encoding", "gzip,deflate");

            // setDoOutput(true) is required before getOutputStream, and every setting here must
            // precede that call because it opens the connection.
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);

            // With bodyType 1 the body bytes are still written unchanged, so they must already be
            // in the form the server expects.
            if (1 == request.bodyType) {
                connection.setRequestProperty("Content-type", "multipart/form-data");
            }

            OutputStream os = new BufferedOutputStream(connection.getOutputStream());

            // Builds name=value pairs joined by "&", each URL-encoded as UTF-8. For example {a:"1
            // 2", b:"x"} gives "a=1+2&b=x", in whatever order keys() yields. A null value throws
            // NullPointerException, which is reported as -6.
            if (0 == request.bodyType) {
                StringBuilder param = new StringBuilder();
                Enumeration enu = request.params.keys();
                while (enu.hasMoreElements()) {
                    String paraName = (String) enu.nextElement();
                    String paraValue = request.params.get(paraName);
                    param.append(URLEncoder.encode(paraName, "UTF-8")).append("=")
                        .append(URLEncoder.encode(paraValue, "UTF-8")).append("&");
                }
                // With no params the trailing "&" removal is skipped and an empty body is sent.
                if (param.length() > 0) {
                    param.setLength(param.length() - 1); // Delete the last "&".
                }
                os.write(param.toString().getBytes("UTF-8"));
            } else {
                // Any bodyType other than 0 sends request.body as-is; a null body throws
                // NullPointerException, reported as -6.
                os.write(request.body);
            }

            // The output stream is closed before the status is read, so the request is fully sent
            // first.
            os.flush();
            os.close();

            // Unlike the GET task, any exception from the first status read triggers one retry,
            // not just IOException.
            int code = 0;
            try {
                code = connection.getResponseCode();
            } catch (Exception e) {
                code = connection.getResponseCode();
            }

            // Only exactly 200 counts as success; other 2xx codes reach the final branch below as
            // -1.
            if (code == 200) {
                responses.code = 200;
                Map<String, List<String>> header = connection.getHeaderFields();
                if (header != null) {
                    Iterator<Map.Entry<String, List<String>>> it = header.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, List<String>> entry = it.next();
                        String key = entry.getKey();
                        // The null-keyed status line is skipped, and keys are lowercased, so the
                        // lookup below must use "n".
                        if (!TextUtils.isEmpty(key)
                            && entry.getValue() != null
                            && entry.getValue().size() > 0) {
                            //仅保存第一个值
                            responses.headers.put((key == null) ? key : key.toLowerCase(),
                                entry.getValue().get(0));
                        }
                    }

                    if (DeviceInfo.offlineMode) {
                        String nParam = responses.headers.get("n");
                        if (nParam != null) {
                            String url =
                                connection.getURL().getProtocol()
                                    + "://"
                                    + connection.getURL().getAuthority()
                                    + "/";
                            DeviceInfo.extras.putString(url, nParam);
                        }
                    }
                }

                String contentEncoding = connection.getContentEncoding();
                InputStream is = null;
                int dataLen = 0;
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // gzip is detected case-insensitively. dataLen counts decompressed bytes read in
                // 512-byte chunks.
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
                    // Body size is recorded as a decimal string; failures are ignored so delivery
                    // continues.
                    StatsRecorder.getInstance().record(String.valueOf(dataLen));
                } catch (Exception e) {
                }

                // responseType 2 gives a UTF-8 string and 3 gives raw bytes; any other value still
                // calls onSuccess with neither set.
                if (2 == request.responseType) {
                    responses.body = new String(outStream.toByteArray(), "UTF-8");
                    if (CurlLogger.enabled)
                        new StringBuilder("回传==").append(responses.body);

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
                                .append(" == ").append(responses.body);
                    }
                } else if (3 == request.responseType) {
                    responses.bytes = outStream.toByteArray();
                }
                outStream.close();

                // onSuccess runs inside the try, so an exception it throws is caught below and
                // reported through onFailure.
                request.listener.onSuccess(responses);
            } else {
                // Same status mapping as the GET task, but here 404 also ends in onFailure;
                // unlisted statuses become -1.
                if (code == 404) {
                    reportFailure(connection.getResponseCode(), "请求失败", responses);
                } else if (connection.getResponseCode() == 307) {
                    reportFailure(307, "超过最大连线数", responses);
                } else if (code == 401) {
                    reportFailure(401, "session失效", responses);
                } else if (code == 500) {
                    reportFailure(500, "业务异常", responses);
                } else if (code == 502) {
                    reportFailure(502, "网关错误", responses);
                } else {
                    reportFailure(-1, "其他异常", responses);
                }
            }
        } catch (Exception e) {
            // The subclass tests must precede the IOException branch, since MalformedURLException,
            // ProtocolException and SocketTimeoutException are all IOExceptions.
            if (e instanceof MalformedURLException ||
                e instanceof ProtocolException) {
                reportFailure(-1002, "无法连结到主机", responses);
            } else if (e instanceof SocketTimeoutException ||
                e instanceof IOException) {
                reportFailure(-1001, "请求超时", responses);
            } else if (e instanceof NullPointerException) {
                reportFailure(-6, "空指针异常", responses);
            } else {
                reportFailure(-1, "其他异常", responses);
            }
        } finally {
            // With keepAlive set, the connection is not disconnected.
            if (!request.keepAlive && connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Always calls onFailure with the given code and message, including for 404.
     */
    private void reportFailure(int statusCode, String errorMessage, HttpResponse2 httpData) {
        new StringBuilder("requestFail: [code, msg, httpData]=").append(statusCode).append(errorMessage);
        httpData.code = statusCode;
        httpData.message = errorMessage;

        request.listener.onFailure(httpData);
    }
}

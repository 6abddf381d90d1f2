package com.drateto.http;

import java.util.Hashtable;

/** One HTTP request of the SDK and its state while it runs (address, retries, timing). */
public class HttpRequest {
    /** Server-list key (market) whose address serves the request. */
    public String market;
    public String version;
    public String path;
    /** Full address the task sends to, without path. */
    public String url;
    public String[][] headers;
    /** POST body: 0 form params, 1 raw body bytes. */
    public int bodyType;
    public Hashtable<String, String> params = new Hashtable<String, String>();
    public byte[] body;
    /** Reply form: 2 text body, 3 bytes. */
    public int responseType = 2;
    public boolean keepAlive;
    public String tag;
    public ResponseCallback callback;
    public HttpCallback listener;
    public int serverCount;
    public int retryCount;
    public long startTime;
    public long endTime;
}

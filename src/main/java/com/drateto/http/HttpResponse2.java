/*
 * Holds what came back for one request: the status code and message, the text body or bytes, the
 * headers and the callback.
 */
package com.drateto.http;

import java.util.HashMap;

/** Reply of one HttpRequest. */
public class HttpResponse2 {
    public String requestId;
    public String url;
    public String baseUrl;
    public String market;
    public String tag;
    public int code;
    public String message;
    public String body;
    public byte[] bytes;
    public final HashMap<String, String> headers = new HashMap<String, String>();
    public ResponseCallback callback;

    @Override
    public String toString() {
        // Joins the code, url and body with spaces; a null field prints as "null".
        return code + " " + url + " " + body;
    }
}

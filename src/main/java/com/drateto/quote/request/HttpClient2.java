/*
 * Wraps replies to requests sent straight to one address. EchoResponseCallback first tells an
 * HttpListener which address answered and whether it succeeded, then either turns a reply that
 * carries headers into an AuthResponse holding a VersionInfo, or passes the error on to the
 * caller's callback.
 */
package com.drateto.quote.request;

import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.sdk.VersionInfo;
import com.drateto.sdk.response.AuthResponse;
import com.drateto.sdk.response.Callback;

import java.util.HashMap;

/** Requests sent straight to one address (the echo servers). */
public class HttpClient2 extends BaseRequest {
    /** Also told which address answered and whether it did. */
    public interface HttpListener extends Callback {
        void onResult(String url, boolean success);
    }

    /**
     * Keeps the caller's callback together with the address the request went to, so that each
     * result can be tied back to that address.
     */
    public static final class EchoResponseCallback implements ResponseCallback {
        final String url;
        final Callback callback;
        final HttpClient2 client;

        public EchoResponseCallback(HttpClient2 client, Callback callback, String url) {
            this.client = client;
            this.callback = callback;
            this.url = url;
        }

        @Override
        public final void onSuccess(HttpResponse2 response) {
            if (this.callback instanceof HttpClient2.HttpListener) {
                ((HttpClient2.HttpListener) this.callback).onResult(this.url, true);
            }
            // The version is read only from the reply headers, so a reply with no headers is
            // reported as error -1003.
            if ((response.headers != null) && (response.headers.size() > 0)) {
                AuthResponse result = new AuthResponse();
                try {
                    HashMap<String, String> resultHeaders = new HashMap(response.headers);

                    String versionInfo = resultHeaders.get("");
                    String[] versionArray = versionInfo.split("");

                    result.version = new VersionInfo();
                    result.version.name = resultHeaders.get("");
                    // The first three parts of the split version text become major, minor and
                    // patch; with fewer parts the indexing throws and ends in the catch below,
                    // which reports nothing to the callback.
                    result.version.major = versionArray[0];
                    result.version.minor = versionArray[1];
                    result.version.patch = versionArray[2];

                    this.callback.onSuccess(result);
                } catch (Exception ignored) {
                }
            } else {
                this.callback.onError(-1003, "");
            }
        }

        @Override
        public final void onError(int code, String message) {
            // The listener hears of the failed address before the error is passed on unchanged.
            if ((this.callback instanceof HttpClient2.HttpListener)) {
                ((HttpClient2.HttpListener) this.callback).onResult(this.url, false);
            }
            this.callback.onError(code, message);
        }
    }
}

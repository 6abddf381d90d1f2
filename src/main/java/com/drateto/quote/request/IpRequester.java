/*
 * Builds a ServerResponse from a server-list reply. A notice from the headers is saved to the app
 * preferences, a header value becomes the server timestamp, and the body's "quote" object is read
 * key by key. Each key's addresses are split into a plain list and a tcp list, stored under the
 * key and under "tcp" plus the key. Malformed JSON is reported as error -1003, and transport
 * errors pass through unchanged.
 */
package com.drateto.quote.request;

import android.text.TextUtils;

import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.ServerResponse;
import com.drateto.store.AppPrefs;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Requests the server list (getAppServerIP). */
public class IpRequester extends BaseRequest {

    public static final class ServerListCallback implements ResponseCallback {
        final Callback callback;
        final IpRequester requester;

        public ServerListCallback(IpRequester requester, Callback callback) {
            this.requester = requester;
            this.callback = callback;
        }

        @Override
        public final void onSuccess(HttpResponse2 response) {
            // The headers may be null; the notice is stored only when they exist and the value is
            // non-empty.
            String notice = response.headers == null ? null : (String) response.headers.get("");
            if ((response.headers != null) && (!TextUtils.isEmpty(notice))) {
                AppPrefs.instance().setNotice(notice);
            }
            try {
                String data = response.body;
                ServerResponse result = new ServerResponse();
                result.serverIps = new Hashtable();
                result.extras = new Hashtable();

                if ((response.headers != null) && (response.headers.size() > 0)) {
                    result.serverTimestamp = ((String) response.headers.get(""));
                }

                // A null or empty body is not an error: the callback gets a result whose server
                // maps are empty.
                if ((data != null) && (!data.equals(""))) {
                    JSONObject obj = new JSONObject(data);
                    JSONObject serverObj = obj.getJSONObject("quote");

                    Iterator<String> iterator = serverObj.keys();
                    while (iterator.hasNext()) {
                        String type = iterator.next();
                        JSONArray servers = serverObj.getJSONArray(type);
                        List<String> addrs = new ArrayList();
                        List<String> tcpAddrs = new ArrayList();

                        // Blank addresses are dropped, and an address that contains "tcp" anywhere
                        // in it goes to the tcp list instead of the plain one.
                        for (int i = 0; i < servers.length(); i++) {
                            JSONObject server = servers.getJSONObject(i);
                            String addr = server.optString("", "");
                            if (!TextUtils.isEmpty(addr)) {
                                if (addr.contains("tcp")) {
                                    tcpAddrs.add(addr);
                                } else {
                                    addrs.add(addr);
                                }
                            }
                        }

                        // Both keys are written for each market even when a list is empty, so a
                        // market with only tcp addresses maps to an empty plain array.
                        result.serverIps.put("tcp" + type, tcpAddrs.toArray(new String[tcpAddrs.size()]));
                        result.serverIps.put(type, addrs.toArray(new String[addrs.size()]));
                    }

                }
                this.callback.onSuccess(result);
            } catch (JSONException e) {
                // A missing "quote" object, or a market value that is not an array of objects,
                // throws JSONException and ends here.
                this.callback.onError(-1003, "");
            }
        }

        @Override
        public final void onError(int code, String message) {
            this.callback.onError(code, message);
        }
    }
}

/*
 * Reads and writes small persisted values, each in its own named KeyValueStore that is opened over
 * ServerIpManager.context on every call. All accessors are static, so they work without
 * instance(), although PingController calls instance() first. Most getters fall back to an empty
 * string when nothing is stored, and clearCache wipes the token, server list, market and auth
 * stores together.
 */
package com.drateto.store;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.http.ServerIpManager;
import com.drateto.sdk.util.KeyValueStore;

/** Store system data. */

public class AppPrefs {
    private final String tag = AppPrefs.class.getSimpleName();
    /**
     * Created by instance(); none of the static accessors here read it.
     */
    private static AppPrefs instance;

    /** Singleton class */
    private AppPrefs() {
    }

    /** "DoublyChecked locking Pattern" */
    public static AppPrefs instance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    public static String getAllMarketInfo() {
        return (new KeyValueStore(ServerIpManager.context, "All_MarketInfo")).getString("All_MarketInfo", "");
    }

    public static String getTokenTime() {
        return (new KeyValueStore(ServerIpManager.context, "tokentime")).getString("tokentime", "20160101 000000");
    }

    /**
     * Writes true only when the store exposes an editor, and commits right after.
     */
    public static void setTokenStatus() {
        KeyValueStore store = new KeyValueStore(ServerIpManager.context, "TokenStatus");
        if (store.editor != null) {
            store.editor.putBoolean("TokenStatus", true);
            store.editor.commit();
        }
    }

    public static void clearTokenTime() {
        (new KeyValueStore(ServerIpManager.context, "tokentime")).clear();
    }

    public static String getToken() {
        return (new KeyValueStore(ServerIpManager.context, "Token")).getString("Token", "");
    }

    /**
     * These two take an explicit Context instead of ServerIpManager.context.
     */
    public static void setServerIpTimestamp(Context context, String timeStamp) {
        (new KeyValueStore(context, "ServerIP_TimeStamp")).putString("ServerIP_TimeStamp", timeStamp);
    }

    public static String getServerIpTimestamp(Context context) {
        return (new KeyValueStore(context, "ServerIP_TimeStamp")).getString("ServerIP_TimeStamp", "");
    }

    /**
     * Holds the full server IP string that PingController passes to restoreSite when a market list
     * must be reseeded.
     */
    public static String getAllServerIp() {
        KeyValueStore store = new KeyValueStore(ServerIpManager.context, "All_ServerIP");
        new StringBuilder("getAllServerIp: [contextquoterrr===]=").append(store.getString("All_ServerIP", ""));
        return store.getString("All_ServerIP", "");
    }

    public static String getAllHkParticipant() {
        return (new KeyValueStore(ServerIpManager.context, "All_HK_Participant")).getString("All_HK_Participant", "");
    }

    public static void setAuth(String content) {
        (new KeyValueStore(ServerIpManager.context, "auth")).putString("auth", content);
    }

    public static String getAuth() {
        return (new KeyValueStore(ServerIpManager.context, "auth")).getString("auth", "");
    }

    public static void clearCodesTime() {
        (new KeyValueStore(ServerIpManager.context, "codesTime")).clear();
    }

    public static void setNotice(String content) {
        (new KeyValueStore(ServerIpManager.context, "y")).putString("y", content);
    }

    public static String getNotice() {
        // Returns a non-empty default when nothing is stored, unlike most getters here.
        return (new KeyValueStore(ServerIpManager.context, "y")).getString("y", "notc");
    }

    /**
     * A null or empty version is ignored, so the stored version is not blanked; setSdkVersion has
     * no such check. Both versions share the "Version" store under separate keys.
     */
    public static void setAppVersion(String version) {
        if (!TextUtils.isEmpty(version)) {
            (new KeyValueStore(ServerIpManager.context, "Version")).putString("AppVersion", version);
        }
    }

    public static String getAppVersion() {
        return (new KeyValueStore(ServerIpManager.context, "Version")).getString("AppVersion", "");
    }

    public static void setSdkVersion(String version) {
        (new KeyValueStore(ServerIpManager.context, "Version")).putString("SdkVersion", version);
    }

    /**
     * Drops the stored token, its time, server lists and market info (a changed app or SDK version).
     */
    public static void clearCache() {
        // The "Version" store is not in this list, so the stored app and SDK versions survive a
        // clear. The codesTime, notice and TokenStatus stores are also kept.
        for (String name : new String[]{"Token", "tokentime", "All_ServerIP", "ServerIP_TimeStamp", "All_MarketInfo", "auth"}) {
            (new KeyValueStore(ServerIpManager.context, name)).clear();
        }
    }

    public static String getSdkVersion() {
        return (new KeyValueStore(ServerIpManager.context, "Version")).getString("SdkVersion", "");
    }

}

/*
 * Holds process-wide static settings and device details that other parts of the program read, for
 * example when building request headers. collectDeviceInfo reads the package version and clears
 * stored data when the app or SDK version has changed. It then builds a device fingerprint from
 * the Android ID, the build serial and a phone or Wi-Fi identifier. setApiVersion switches the API
 * version and asks the network layer to refresh.
 */
package com.drateto.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drateto.event.EventBus;
import com.drateto.event.MessageEvent;
import com.drateto.http.NetworkManager;
import com.drateto.http.ServerIpManager;
import com.drateto.http.TcpManager;
import com.drateto.store.AppPrefs;

public final class DeviceInfo {
    private static String apiVersion = "2";

    public static String appKey = "";
    public static String authToken = "";
    public static String channel = "";
    public static String region = "";
    public static String platform = "AndroidPhone";
    public static String packageName = "";
    public static String versionName = "";
    public static String versionCode = "";
    public static String brand = "";
    public static String model = "";
    public static String osVersion = "";
    public static String deviceFingerprint = "";
    public static String imei = "";
    public static String serialNumber = "";
    public static String sdkVersion = "1.1.21.19";

    /**
     * 5 × 60 × 1000 = 300000 ms, which is five minutes.
     */
    public static int refreshIntervalMs = 5 * 60 * 1000;
    public static int connectTimeoutMs = 10000;
    public static int retryDelayMs = 2000;
    /**
     * When set, EchoController always fetches a new token and ServerListReplyHandler ignores
     * server replies in favour of the stored lists.
     */
    public static boolean offlineMode = false;

    public static int retryCount = 0;

    public static Bundle extras = new Bundle();

    public static String getApiVersion() {
        return apiVersion;
    }

    /**
     * Ignores empty or unchanged values. On a change it refreshes the info levels and posts an
     * empty message to TcpManager subscribers. If either step throws, apiVersion has still already
     * changed.
     */
    public static void setApiVersion(String version) {
        if (TextUtils.isEmpty(version) || version.equals(apiVersion)) return;
        try {
            apiVersion = version;
            NetworkManager.getInstance().refreshInfoLevels();
            MessageEvent regularEvent = new MessageEvent("");
            EventBus.getDefault().post(regularEvent, TcpManager.class);
        } catch (Exception e) {
        }
    }

    /**
     * Needs ServerIpManager.context to be set. Without it, the package step fails silently and
     * every identifier falls back to an empty string; only Build.SERIAL remains in the
     * fingerprint.
     */
    public static void collectDeviceInfo() {
        try {
            PackageInfo pkg = ServerIpManager.context.getPackageManager()
                    .getPackageInfo(ServerIpManager.context.getPackageName(), 0);
            packageName = pkg.packageName;
            versionName = pkg.versionName;
            versionCode = Integer.toString(pkg.versionCode);

            String savedVersion = AppPrefs.instance().getAppVersion();
            String savedSdkVer = AppPrefs.instance().getSdkVersion();
            // A changed app or SDK version invalidates the stored data.
            if (TextUtils.isEmpty(savedVersion) || !savedVersion.equals(versionName)
                    || !sdkVersion.equals(savedSdkVer)) {
                AppPrefs.instance().clearCache();
            }
            AppPrefs.instance().setAppVersion(versionName);
            AppPrefs.instance().setSdkVersion(sdkVersion);
        } catch (Exception e) {
        }

        brand = Build.BRAND;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;

        String androidId = "";
        try {
            androidId = (ServerIpManager.context == null) ? null
                    : Settings.Secure.getString(ServerIpManager.context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        if (androidId == null) androidId = "";

        try {
            TelephonyManager tm = (ServerIpManager.context == null) ? null
                    : (TelephonyManager) ServerIpManager.context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without the phone-state permission. That sets imei to an empty
            // string, which also skips the Wi-Fi fallback below.
            imei = (tm != null) ? tm.getDeviceId() : null;
        } catch (Exception e) {
            imei = "";
        }
        // Only a null device id, such as one with no telephony service, falls back to the Wi-Fi
        // MAC address.
        if (imei == null) {
            try {
                WifiManager wifi = (WifiManager) ServerIpManager.context.getSystemService(Context.WIFI_SERVICE);
                imei = wifi.getConnectionInfo().getMacAddress();
            } catch (Exception e) {
                imei = "";
            }
            if (imei == null) imei = "";
        }

        // The parts are joined without separators.
        deviceFingerprint = androidId + Build.SERIAL + imei;
    }
}

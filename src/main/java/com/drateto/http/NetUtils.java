/*
 * Small static helpers for the HTTP layer: a null-aware string comparison, regex extraction of a
 * host name from a URL, and creation of a TLS SSLContext backed by the platform's default trust
 * managers.
 */
package com.drateto.http;

import android.text.TextUtils;

import java.io.PrintStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class NetUtils {

    /**
     * 判断一个非空字符串是否等于另一个非空字符串。
     */
    public static boolean equalsNonEmpty(String one, String another) {
        // Returns false when either string is null or empty, so two empty strings are never
        // considered equal.
        return !TextUtils.isEmpty(another) && !TextUtils.isEmpty(one) && one.equals(another);
    }

    /**
     * 用正则则从一个URL地址中提取出主机名
     */
    public static String extractHost(String url) {
        String IPADDRESS_PATTERN = "(?<=//|)(([\\w-])+\\.)+[\\w-]+";
        String hostname = "";
        Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            PrintStream out = System.out;
            matcher.group();
            hostname = matcher.group();
        }
        return hostname;
    }

    public static SSLContext createSslContext() {
        SSLContext sslcontext = null;
        try {
            sslcontext = SSLContext.getInstance("TLS");
            // Verify server certificates against the platform's default trust store
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system default trust store.
            factory.init((KeyStore) null);
            sslcontext.init(null, factory.getTrustManagers(), new SecureRandom());
        } catch (Exception e) {
        }
        // Any exception is swallowed, so callers must handle a null result, for example when the
        // TLS algorithm is unavailable.
        return sslcontext;
    }

}

/*
 * Plain string constants with no logic; changing one renames that header for every request that
 * uses the constant.
 */
package com.drateto.sdk;

/** Names of the HTTP headers the quote servers read. */
public final class HeaderKeys {
    public static final String AUTH_TOKEN = "token";
    public static final String CODE = "code";
    public static final String TYPE = "type";
    public static final String FIELDS = "fields";
    public static final String LEVEL = "level";
    public static final String FINGERPRINT = "fp";
    public static final String productHeader = "product";
    public static final String appHeader = "app";
    public static final String action = "action";
}

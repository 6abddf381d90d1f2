package com.drateto.quote.market;

import android.text.TextUtils;

import com.drateto.http.NetworkManager;
import com.drateto.http.ServerIpManager;

/**
 * Market types of codes ("600000.sh" is "sh") and the server-list key that serves a type. An hk
 * code's type is the deepest hk quote level the server list grants ("hk10", else "hk"); without
 * either the user has no hk permission (null).
 */
public class SymbolTable {
    private static final SymbolTable instance = new SymbolTable();

    public static SymbolTable getInstance() {
        return instance;
    }

    public final String typeOf(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String suffix = code.substring(code.lastIndexOf('.') + 1).toLowerCase();
        if (suffix.startsWith("hk")) {
            if (hasServers("hk10")) {
                return "hk10";
            }
            return hasServers("hk") ? "hk" : null;
        }
        return suffix;
    }

    /** An hk code with its level ("00700.hk" gives "00700.hk10"); other codes unchanged. */
    public final String getFullCode(String code) {
        String type = typeOf(code);
        if (type == null || !type.startsWith("hk") || code.toLowerCase().endsWith(type)) {
            return code;
        }
        return code + type.substring(2);
    }

    /** The subscription market of a full code, null when there is none. */
    public final String getMarket(String fullCode) {
        if (TextUtils.isEmpty(fullCode)) {
            return null;
        }
        String suffix = fullCode.substring(fullCode.lastIndexOf('.') + 1).toLowerCase();
        return suffix.equals("hk") ? typeOf(fullCode) : suffix;
    }

    /** The server-list key for a type: level-2 lists for sh/sz when the market has level 2. */
    public final String hostOf(String type) {
        if (TextUtils.isEmpty(type)) {
            return type;
        }
        if (type.endsWith("INDEX")) {
            return type.replace("INDEX", "") + "l2";
        }
        if (type.endsWith("OPTION")) {
            return type.replace("OPTION", "");
        }
        if ((type.equals("sh") || type.equals("sz")) && "level2".equals(NetworkManager.getInfoLevel(type))
                && hasServers(type + "l2")) {
            return type + "l2";
        }
        return type;
    }

    private static boolean hasServers(String key) {
        String[] ips = ServerIpManager.getInstance().serverIps.get(key);
        return ips != null && ips.length > 0;
    }
}

/*
 * Holds one market configuration JSON object in memory and builds ServiceConfig entries from it on
 * demand, caching each one by its code. loadConfig replaces the object and getService reads it.
 * Entries already cached keep their values after a later loadConfig.
 */
package com.drateto.sdk;

import com.drateto.sdk.util.NumberParser;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigStore {
    private static JSONObject configJson;
    /**
     * Keyed by the full market code; nothing here removes an entry.
     */
    private static Hashtable<String, ServiceConfig> cache = new Hashtable();

    public static boolean loadConfig(String json) throws JSONException {
        configJson = new JSONObject(json);
        return true;
    }

    public static String getConfigJson() {
        return configJson == null ? "" : configJson.toString();
    }

    /**
     * Returns null for a code that is absent from the config, when no config is loaded, or on any
     * error. Codes shorter than two characters end up as null through the catch. For example,
     * "SH600000" gives market "SH" and symbol "600000".
     */
    public static ServiceConfig getService(String market) {
        try {
            if (cache == null) return null;
            ServiceConfig config = cache.get(market);
            if (config == null) {
                if (configJson != null && configJson.has(market)) {
                    config = new ServiceConfig();
                    config.code = market;
                    config.market = market.substring(0, 2);
                    config.symbol = market.substring(2, market.length());
                    JSONObject stockJSON = configJson.optJSONObject(market);
                    // A missing power, float or unit field is parsed from "0".
                    config.power = NumberParser.parse(stockJSON.optString("power", "0"));
                    config.floatDigits = NumberParser.parse(stockJSON.optString("float", "0"));
                    config.unit = NumberParser.parse(stockJSON.optString("unit", "0"));
                    if (stockJSON.has("timezone")) {
                        JSONArray trading = stockJSON.optJSONArray("timezone");
                        // One row per trading session, holding its open and close strings. A bad
                        // entry stops the loop and leaves the later rows null.
                        config.timezones = new String[trading.length()][2];
                        try {
                            for (int i = 0; i < trading.length(); i++) {
                                JSONObject exchangeTime = trading.getJSONObject(i);
                                config.timezones[i][0] = exchangeTime.optString("open");
                                config.timezones[i][1] = exchangeTime.optString("close");
                            }
                        } catch (Exception e) {
                        }
                    }
                    cache.put(market, config);
                } else return null;
            }
            return config;
        } catch (Exception e) {
        }
        return null;
    }
}

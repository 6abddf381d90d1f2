package com.drateto.sdk.parser;

import android.text.TextUtils;

import com.drateto.http.TcpSubscriber;
import com.drateto.quote.model.QuotePacket;
import com.drateto.sdk.QuoteData;
import com.drateto.sdk.response.StockResponse;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Parses quote replies (quotes split by '\u0003', values by '\u0002' in QuoteFields.KEYS order) and
 * keeps the newest quote of every code.
 */
public final class QuoteService {
    private static final ConcurrentHashMap<String, QuoteData> latest = new ConcurrentHashMap<String, QuoteData>();

    public static void update(QuoteData item) {
        if (item != null && !TextUtils.isEmpty(item.code)) {
            latest.put(item.code, item);
        }
    }

    public static QuoteData latest(String code) {
        return code == null ? null : latest.get(code);
    }

    public static QuotePacket parseQuotes(int[] ids, int[] extraIds, String body, String apiVersion) {
        return parse(body, false);
    }

    /** Like parseQuotes, with order books in the HK format. */
    public static QuotePacket parseHk10Quotes(int[] ids, int[] extraIds, String body, String apiVersion) {
        return parse(body, true);
    }

    private static QuotePacket parse(String body, boolean hk) {
        QuotePacket packet = new QuotePacket();
        String[] quotes = body == null ? null : TcpSubscriber.splitCodes(body);
        if (quotes == null) {
            return packet;
        }
        for (String text : quotes) {
            Map<String, String> fields = TcpSubscriber.parseQuote(text);
            if (fields == null || TextUtils.isEmpty(fields.get("1"))) {
                continue;
            }
            QuoteData item = fromFields(fields, hk);
            update(item);
            packet.quotes.add(item);
        }
        return packet;
    }

    /** One quote from its field map (numeric ids, "bs" bids, "os" offers). */
    public static QuoteData fromFields(Map<String, String> fields, boolean hk) {
        QuoteData item = new QuoteData();
        item.market = fields.get("5");
        item.subtype = fields.get("6");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            String id = e.getKey();
            if (id.matches("[0-9]+")) {
                QuoteFields.setField(id, item, e.getValue());
            } else if (id.equals("bs")) {
                item.buyLevels = hk ? HkOrderParser.parse(e.getValue()) : OrderParser.parseBids(e.getValue(), item.market, item.subtype);
            } else if (id.equals("os")) {
                item.sellLevels = hk ? HkOrderParser.parse(e.getValue()) : OrderParser.parseOffers(e.getValue(), item.market, item.subtype);
            }
        }
        QuoteFields.complete(item);
        QuoteFields.format(item);
        return item;
    }

    /** Trade-by-trade rows split by '\u0003', each "side~time~volume~price". */
    public static StockResponse parseStockDetail(String body, String code, String market) {
        StockResponse result = new StockResponse();
        result.code = code;
        result.market = market;
        String[] rows = TextUtils.isEmpty(body) ? new String[0] : body.split("\u0003");
        result.rows = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            result.rows[i] = rows[i].split("~");
        }
        return result;
    }

    public static StockResponse parseStockInfo(String body, String code, String market) {
        return parseStock(body, code, market);
    }

    /** A JSON object of named values. */
    private static StockResponse parseStock(String body, String code, String market) {
        StockResponse result = new StockResponse();
        result.code = code;
        result.market = market;
        try {
            JSONObject json = new JSONObject(body);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.values.put(key, json.optString(key));
            }
        } catch (Exception e) {
        }
        return result;
    }
}

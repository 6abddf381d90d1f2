package com.drateto.sdk.parser;

import com.drateto.sdk.KLineItem;
import com.drateto.sdk.response.KLineResult;
import com.drateto.sdk.util.NumberParser;
import com.drateto.util.Base93;

/**
 * K-line replies: bars split by '\u0003', values by '\u0002' in the order of fields (date as text,
 * prices, volume and amount base93).
 */
public class KLineParser {
    public final String[] fields = {"date", "open", "high", "low", "close", "volume", "amount"};

    public KLineResult parse(String body, String market, String subtype) {
        KLineResult result = new KLineResult();
        if (body == null || body.length() == 0) {
            return result;
        }
        for (String row : body.split("\u0003")) {
            String[] v = row.split("\u0002");
            if (v.length < fields.length) {
                continue;
            }
            KLineItem item = new KLineItem();
            item.date = v[0];
            item.open = NumberParser.formatPrice(Base93.getDecodeNumber(v[1]), market, subtype);
            item.high = NumberParser.formatPrice(Base93.getDecodeNumber(v[2]), market, subtype);
            item.low = NumberParser.formatPrice(Base93.getDecodeNumber(v[3]), market, subtype);
            item.close = NumberParser.formatPrice(Base93.getDecodeNumber(v[4]), market, subtype);
            item.volume = NumberParser.formatVolume(Base93.getDecodeNumber(v[5]), market, subtype);
            item.amount = Base93.getDecodeNumber(v[6]);
            result.items.add(item);
        }
        return result;
    }
}

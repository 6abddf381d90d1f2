package com.drateto.sdk.parser;

import com.drateto.sdk.OrderItem;
import com.drateto.sdk.util.NumberParser;
import com.drateto.util.Base93;

import java.util.ArrayList;

/** Order-book sides: levels split by '\u0001', each "price~volume" in base93, best first. */
public final class OrderParser {
    public static ArrayList<OrderItem> parseBids(String text, String market, String subtype) {
        return parse(text, market, subtype);
    }

    public static ArrayList<OrderItem> parseOffers(String text, String market, String subtype) {
        return parse(text, market, subtype);
    }

    private static ArrayList<OrderItem> parse(String text, String market, String subtype) {
        ArrayList<OrderItem> list = new ArrayList<OrderItem>();
        if (text == null || text.length() == 0) {
            return list;
        }
        for (String level : text.split("\u0001")) {
            String[] pv = level.split("~", 2);
            if (pv.length == 2) {
                list.add(new OrderItem(NumberParser.formatPrice(Base93.getDecodeNumber(pv[0]), market, subtype),
                        NumberParser.formatVolume(Base93.getDecodeNumber(pv[1]), market, subtype)));
            }
        }
        return list;
    }
}

package com.drateto.sdk.parser;

import com.drateto.sdk.OrderItem;

import java.util.ArrayList;

/** HK order-book sides: levels split by '\u0001', each "price~volume" as plain decimal text. */
public final class HkOrderParser {
    public static ArrayList<OrderItem> parse(String text) {
        ArrayList<OrderItem> list = new ArrayList<OrderItem>();
        if (text == null || text.length() == 0) {
            return list;
        }
        for (String level : text.split("\u0001")) {
            String[] pv = level.split("~", 2);
            if (pv.length == 2) {
                list.add(new OrderItem(pv[0], pv[1]));
            }
        }
        return list;
    }
}

package com.drateto.quote.model;

import com.drateto.sdk.OrderItem;
import com.drateto.sdk.QuoteData;
import com.drateto.sdk.data.index.IndexItem;
import com.drateto.sdk.response.Response;

import java.util.ArrayList;
import java.util.HashMap;

/** Quote reply: the quotes of the requested codes and the lists that came with them. */
public class QuotePacket extends Response {
    public ArrayList<QuoteData> quotes = new ArrayList<QuoteData>();
    public ArrayList<OrderItem> orders;
    public ArrayList<OrderItem> depth;
    public ArrayList<HashMap<String, String>> extras;
    public ArrayList<String[]> trades;
    public ArrayList<String[]> ticks;
    public ArrayList<IndexItem> indices;
}

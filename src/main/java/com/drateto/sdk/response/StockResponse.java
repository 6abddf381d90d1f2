package com.drateto.sdk.response;

import java.util.HashMap;

/** Stock info reply (named values) or trade-by-trade detail (rows: side, time, volume, price). */
public class StockResponse extends Response {
    public String code;
    public String market;
    public final HashMap<String, String> values = new HashMap<String, String>();
    public String[][] rows;
    public String params;
}

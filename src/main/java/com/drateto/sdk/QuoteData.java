package com.drateto.sdk;

import java.util.ArrayList;

/** One code's quote. Prices are formatted text; "一" marks a price that is not known. */
public class QuoteData {
    public String code;
    public String name;
    public String market;
    public String subtype;
    public String dateTime;
    public String preClose;
    public String open;
    public String high;
    public String low;
    public String lastPrice;
    public String volume;
    public String amount;
    public String change;
    public String changeRate;
    public String linkedCode;
    public String linkedClose;
    /** Sequence number of the newest trade, the cursor for the tick requests. */
    public String tickCursor;
    public String totalOfferVolume;
    public String totalBidVolume;
    public String averageBidPrice;
    public String averageOfferPrice;
    public String withdrawBuyCount;
    public String withdrawBuyAmount;
    public String withdrawBuyMoney;
    public String withdrawSellCount;
    public String withdrawSellAmount;
    public String withdrawSellMoney;
    public String upCount;
    public String flatCount;
    public String downCount;
    public ArrayList<OrderItem> buyLevels = new ArrayList<OrderItem>();
    public ArrayList<OrderItem> sellLevels = new ArrayList<OrderItem>();

    @Override
    public String toString() {
        return code + " " + lastPrice + " " + volume;
    }
}

package com.drateto.quote.request;

public final class StockDetailRequest extends BaseRequest {
    public String apiVersion = "v3";
}

package com.drateto.quote.request;

public final class StockInfoRequest extends BaseRequest {

}

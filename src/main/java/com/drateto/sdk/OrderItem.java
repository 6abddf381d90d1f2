package com.drateto.sdk;

/** One level of an order book: price and volume. */
public class OrderItem {
    public String price;
    public String volume;

    public OrderItem(String price, String volume) {
        this.price = price;
        this.volume = volume;
    }

    @Override
    public String toString() {
        return price + "x" + volume;
    }
}

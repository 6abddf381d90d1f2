package com.drateto.sdk;

/** One K-line bar; date is yyyyMMdd (or yyyyMMddHHmm for minute bars). */
public class KLineItem {
    public String date;
    public String open;
    public String high;
    public String low;
    public String close;
    public String volume;
    public String amount;
}

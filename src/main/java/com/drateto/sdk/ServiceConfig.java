package com.drateto.sdk;

/** One code's entry of the market config (ConfigStore). */
public class ServiceConfig {
    public String code;
    public String market;
    public String symbol;
    public int power;
    public int floatDigits;
    public int unit;
    public String[][] timezones;
}

package com.drateto.quote.fields;

/** The fields asked for in cff (futures) snapshots and lists. */
public final class CffFields {
    public static final String[] FIELDS = {"code", "name", "last", "open", "high", "low", "preclose", "volume", "amount", "openinterest"};
}

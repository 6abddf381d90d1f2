package com.drateto.sdk.data.index;

/** An index (or sector) that a code belongs to. */
public class IndexItem {
    public String code;
    public String name;
    public String type;

    public IndexItem(String code, String name, String type) {
        this.code = code;
        this.name = name;
        this.type = type;
    }
}

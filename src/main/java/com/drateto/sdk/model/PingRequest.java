package com.drateto.sdk.model;

import java.util.ArrayList;
import java.util.List;

/** One address to ping and the server types (markets) that list it. */
public class PingRequest {
    public final List<String> market = new ArrayList<String>();
    public String ips;

    public PingRequest(String ips) {
        this.ips = ips;
    }
}

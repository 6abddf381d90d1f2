package com.drateto.quote.model;

import com.drateto.sdk.response.Response;

/** Ping reply: round-trip time in ms. */
public class PingResult extends Response {
    public long latency;
}

package com.drateto.quote.request;

/** A log upload; result names the task that sends it. */
public class SyncRequest {
    public String result;
}

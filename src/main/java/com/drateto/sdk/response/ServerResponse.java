package com.drateto.sdk.response;

import java.util.Hashtable;

/** Server list reply: addresses per server type and the list's timestamp. */
public class ServerResponse extends Response {
    public Hashtable<String, String[]> serverIps;
    public Hashtable<String, String> extras;
    public String serverTimestamp;
}

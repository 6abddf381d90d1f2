package com.drateto.quote.request;

/** Requests the server list (getAppServerIP). */
public class IpRequester extends BaseRequest {
}

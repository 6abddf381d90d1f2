package com.drateto.sdk.api;

import com.drateto.sdk.response.Response;

/** Posted when the server list polling (re)starts. */
public class ServerIpRequest extends Response {
    public boolean polling;
}

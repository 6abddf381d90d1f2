package com.drateto.sdk.response;

import com.drateto.sdk.VersionInfo;

/** Echo authentication result: the server version and the issued token. */
public class AuthResponse extends Response {
    public VersionInfo version;
    public final Data data = new Data();

    public static class Data {
        public String token;
    }
}

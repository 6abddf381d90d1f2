package com.drateto.sdk;

/** The server version that an echo reply names. */
public class VersionInfo {
    public String name;
    public String major;
    public String minor;
    public String patch;
}

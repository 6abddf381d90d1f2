package com.drateto.sdk.response;

/** Base of every SDK result. */
public class Response {
}

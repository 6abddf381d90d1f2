package com.android.dazhihui.network.packet;

import org.apache.http.HttpEntity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP POST to payload (the URL) with the given headers and entity; the reply body comes back as a
 * ByteResponse.
 */
public class PostRequest extends SimpleRequest {
	public HttpEntity entity;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public final Map<String, String> getHeaders() {
		return headers;
	}
}

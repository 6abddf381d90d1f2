package com.android.dazhihui.network.packet;

/**
 * HTTP request that sends the session cookie (JSESSIONID) the last SessionRequest received.
 */
public class SessionRequest extends SimpleRequest {
	private static String cookie;

	public static synchronized String getCookie() {
		return cookie;
	}

	public static synchronized void setCookie(String value) {
		cookie = value;
	}
}

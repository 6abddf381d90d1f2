/*
 * Hashes the text's UTF-8 bytes with MD5, giving 32 lower-case hex characters; null is hashed as
 * empty text.
 */
package com.android.dazhihui.util.crypto;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public final class Md5Util {
	private Md5Util() {
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte is padded to two digits, so 10 prints as 0a.
				sb.append(String.format("%02x", b & 255));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}

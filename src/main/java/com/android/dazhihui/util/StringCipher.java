package com.android.dazhihui.util;

import android.util.Base64;

/**
 * Decrypts text the server sent encrypted with the session key: Base64 of the UTF-8 bytes
 * XOR-ed with the key bytes in turn.
 */
public final class StringCipher {
	private StringCipher() {
	}

	public static String decrypt(String text, byte[] key) {
		if (text == null || key == null || key.length == 0) {
			return text;
		}
		try {
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			for (int i = 0; i < data.length; i++) {
				data[i] ^= key[i % key.length];
			}
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}

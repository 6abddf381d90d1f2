package com.android.dazhihui.ui.delegate.screen.fund;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of fund requests. The caller pads the text to a multiple of 16 bytes, so the
 * cipher runs without padding; the result is Base64 text.
 */
public final class FundCipher {

	private FundCipher() {
	}

	public static String encrypt(String key, String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}

package com.android.dazhihui.util.crypto;

import android.util.Base64;

import com.android.dazhihui.data.store.SettingsStore;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the login password with the server's RSA public key (Base64 X.509), which the
 * server hands out with its version.
 */
public final class RsaCipher {
	/** The public key; null until the server gave one. */
	public PublicKey key;
	public String version;

	public void setKey(String publicKey, String version, boolean persist) {
		try {
			byte[] der = Base64.decode(publicKey, Base64.DEFAULT);
			key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
			this.version = version;
			if (persist) {
				SettingsStore settings = SettingsStore.getInstance();
				settings.putString("RSA_PUBLIC_KEY", publicKey);
				settings.putString("RSA_KEY_VERSION", version);
				settings.commit();
			}
		} catch (Exception e) {
			key = null;
		}
	}

	public byte[] encrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}

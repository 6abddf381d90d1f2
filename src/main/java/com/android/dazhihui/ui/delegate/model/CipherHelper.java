package com.android.dazhihui.ui.delegate.model;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Trade channel ciphers: MD5 for the key exchange digest, AES (ECB) with a 16-byte key: trade
 * messages PKCS5-padded, the key exchange check as bare blocks.
 */
public final class CipherHelper
{
  private CipherHelper()
  {
  }

  public static byte[] hash(byte[] data)
  {
    try
    {
      return MessageDigest.getInstance("MD5").digest(data);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /** Encrypts a trade message (PKCS5 padding). */
  public static byte[] encryptMessage(byte[] data, byte[] key)
  {
    return run(Cipher.ENCRYPT_MODE, data, key, "AES/ECB/PKCS5Padding");
  }

  public static byte[] decryptMessage(byte[] data, byte[] key)
  {
    return run(Cipher.DECRYPT_MODE, data, key, "AES/ECB/PKCS5Padding");
  }

  /** Decrypts whole 16-byte blocks without padding, as the key exchange check sends them. */
  public static byte[] decrypt(byte[] data, byte[] key)
  {
    return run(Cipher.DECRYPT_MODE, data, key, "AES/ECB/NoPadding");
  }

  private static byte[] run(int mode, byte[] data, byte[] key, String transformation)
  {
    if (data == null || key == null)
      return null;
    try
    {
      Cipher cipher = Cipher.getInstance(transformation);
      cipher.init(mode, new SecretKeySpec(key, "AES"));
      return cipher.doFinal(data);
    }
    catch (Exception e)
    {
      return null;
    }
  }
}

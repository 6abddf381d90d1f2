package com.android.dazhihui.ui.delegate.model;

import android.content.Context;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * One frame of the trade channel: its type and its message. RequestPacket sends encode() as the
 * frame body, ResponsePacket2 reads a frame body back with decode(). Types: 1 keep-alive, 12 trade
 * message (AES with the session key once the key exchange has set one), 13 key exchange
 * (DataFormatter fields), 15 trade message in clear.
 */
public class PacketData
{
  public static final int TYPE_KEEP_ALIVE = 1;
  public static final int TYPE_TRADE = 12;
  public static final int TYPE_KEY_EXCHANGE = 13;
  public static final int TYPE_CLEAR = 15;

  /** Session key set by the key exchange; null before it. */
  public static byte[] currentKey;
  /** Index the server gave to currentKey. */
  public static int keyIndex;
  /** Server key of certificate trade mode; null until a server sends one. */
  private static byte[] serverKey;
  private static final SecureRandom RANDOM = new SecureRandom();

  public int type;
  /** The message in clear. */
  public byte[] data;

  public PacketData(byte[] data)
  {
    this(TYPE_TRADE, data);
  }

  public PacketData(int type, byte[] data)
  {
    this.type = type;
    this.data = data;
  }

  /** Frame body to send. */
  public byte[] encode()
  {
    if (this.type == TYPE_TRADE && currentKey != null && this.data != null)
      return CipherHelper.encryptMessage(this.data, currentKey);
    return this.data;
  }

  /** Reads a received frame body; data is null when it cannot be decrypted. */
  public static PacketData decode(int type, byte[] body)
  {
    if (type == TYPE_TRADE && currentKey != null && body != null && body.length > 0)
      return new PacketData(type, CipherHelper.decryptMessage(body, currentKey));
    return new PacketData(type, body);
  }

  /** A reply is usable when it arrived and could be read; otherwise tells the user. */
  public static boolean isValid(PacketData packet, Context context)
  {
    if (packet != null && packet.data != null)
      return true;
    if (context != null)
      Toast.makeText(context, "\u3000\u3000\u6570\u636e\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u3002", Toast.LENGTH_SHORT).show();
    return false;
  }

  public static void setSessionKey(byte[] key, int index)
  {
    currentKey = key;
    keyIndex = index;
  }

  public static void resetSession()
  {
    currentKey = null;
    keyIndex = 0;
  }

  public static byte[] getServerKey()
  {
    return serverKey;
  }

  public static void setServerKey(byte[] key)
  {
    serverKey = key;
  }

  /** 16 random bytes for the key exchange. */
  public static byte[] createRandomKey()
  {
    byte[] key = new byte[16];
    RANDOM.nextBytes(key);
    return key;
  }

  public static int randomInt()
  {
    return RANDOM.nextInt();
  }

  /** A string as the key exchange writes it: 2-byte little-endian length, then UTF-8 bytes. */
  public static byte[] encodeString(String text)
  {
    byte[] bytes = DataFormatter.toUtf8(text == null ? "" : text);
    byte[] out = new byte[bytes.length + 2];
    out[0] = (byte)(bytes.length & 0xff);
    out[1] = (byte)((bytes.length >> 8) & 0xff);
    System.arraycopy(bytes, 0, out, 2, bytes.length);
    return out;
  }

  public static boolean bytesEqual(byte[] a, byte[] b)
  {
    return a != null && b != null && Arrays.equals(a, b);
  }
}

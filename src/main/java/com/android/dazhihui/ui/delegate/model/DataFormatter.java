package com.android.dazhihui.ui.delegate.model;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Bytes of the trade channel: the key exchange fields (little-endian ints, one-byte booleans, raw
 * bytes) and the text of trade messages (UTF-8).
 */
public class DataFormatter
{
  private static final Charset UTF8 = Charset.forName("UTF-8");

  private final ByteArrayOutputStream out;
  private final byte[] in;
  private int position;

  public DataFormatter()
  {
    this.out = new ByteArrayOutputStream();
    this.in = null;
  }

  public DataFormatter(byte[] data)
  {
    this.out = null;
    this.in = data == null ? new byte[0] : data;
  }

  public final void writeBytes(byte[] bytes)
  {
    if (bytes != null)
      this.out.write(bytes, 0, bytes.length);
  }

  public final void writeInt(int value)
  {
    for (int i = 0; i < 4; i++)
      this.out.write((value >> (8 * i)) & 0xff);
  }

  public final byte[] toByteArray()
  {
    return this.out.toByteArray();
  }

  /** Reads one byte; non-zero is true. Past the end reads false. */
  public final boolean readBoolean()
  {
    if (this.position >= this.in.length)
      return false;
    return this.in[this.position++] != 0;
  }

  /** Reads count bytes; past the end the missing ones stay zero. */
  public final byte[] readBytes(int count)
  {
    byte[] bytes = new byte[count];
    int available = Math.max(0, Math.min(count, this.in.length - this.position));
    System.arraycopy(this.in, this.position, bytes, 0, available);
    this.position += available;
    return bytes;
  }

  public final int readInt()
  {
    byte[] bytes = readBytes(4);
    return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
  }

  /** The bytes of a trade message text. */
  public static byte[] format(String text)
  {
    return toUtf8(text == null ? "" : text);
  }

  /** The text of a trade message. */
  public static String decodeString(byte[] data)
  {
    if (data == null)
      return "";
    return new String(data, UTF8);
  }

  public static byte[] toUtf8(String text)
  {
    return text.getBytes(UTF8);
  }
}

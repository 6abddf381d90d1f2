package com.android.dazhihui.ui.delegate.event;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;

/**
 * Settings of the trade login form: the account types to offer when the server sends none, and
 * the extra verification methods (ids and names from the settings resources).
 */
public final class TradeLoginConfig
{
  public static final String[] defaultTypeCodes = { "0" };
  public static final String[] defaultTypeNames = { "\u8d44\u91d1\u8d26\u53f7" };

  private TradeLoginConfig()
  {
  }

  public static String[] getVerifyCodes()
  {
    return DzhApplication.getAppContext().getResources().getStringArray(R.array.trade_verify_ids);
  }

  public static String[] getVerifyNames()
  {
    return DzhApplication.getAppContext().getResources().getStringArray(R.array.trade_verify_names);
  }

  /** The login asks for a verification when methods are configured. */
  public static boolean isVerifyEnabled()
  {
    return getVerifyCodes().length > 0;
  }

  /** Little-endian bytes of value. */
  public static byte[] intToBytes(int value)
  {
    return new byte[] { (byte)value, (byte)(value >> 8), (byte)(value >> 16), (byte)(value >> 24) };
  }

  public static int bytesToInt(byte[] bytes)
  {
    return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
  }
}

package com.android.dazhihui.ui.delegate.model.session;

/** A session with one trade server; the address of the newest one is what logins go to. */
public class NewTradeSession
{
  private static String serverAddress;

  public final String address;

  public NewTradeSession(String address)
  {
    this.address = address;
    serverAddress = address;
  }

  /** Address of the newest trade session, null before there is one. */
  public static String getServerAddress()
  {
    return serverAddress;
  }
}

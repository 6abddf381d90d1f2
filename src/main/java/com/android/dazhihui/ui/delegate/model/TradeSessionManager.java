package com.android.dazhihui.ui.delegate.model;

import android.content.Context;

/**
 * State of the trade session the trade screens look at: locked while the stay-online time has run
 * out, pendingRelogin while a relogin is under way; the listener refreshes once a relogin is done.
 */
public class TradeSessionManager
{
  public interface TradeSessionListener
  {
    void onTradeRefresh();
  }

  private static TradeSessionManager instance;

  public boolean locked;
  public boolean pendingRelogin;
  public TradeSessionListener listener;

  public static synchronized TradeSessionManager getInstance(Context context)
  {
    if (instance == null)
      instance = new TradeSessionManager();
    return instance;
  }
}

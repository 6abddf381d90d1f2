package com.android.dazhihui.ui.delegate.event;

/**
 * Keys of the per-account trade flags, and what the current trade login is: its session token,
 * account, user name, password, risk level and branch.
 */
public final class TradeConstants
{
  /** Flag: the new-stock reminder is due. */
  public static final String flagKey = "new_stock_remind";
  /** Flag: the account may trade on credit. */
  public static final String marginFlag = "margin";
  /** Flag: the convertible-bond reminder is due. */
  public static final String CON_BOND_REMIND_KEY = "con_bond_remind";
  /** Account type code of the one-key subscription accounts. */
  public static final String ACCOUNT_TYPE = "0";

  /** Token of the trade login ("21010"), null when logged out. */
  public static String sessionToken;
  /** Fund account of the login. */
  public static String accountNo = "";
  public static String userName = "";
  public static String tradePassword = "";
  /** Risk level of the account as the server words it. */
  public static String levelText = "";
  /** Branch code of the login. */
  public static String defaultBranch = "";
  /** Account type code of the login, first part of the saved notice records. */
  public static String accountPrefix = "";
  /** Extra parameter the home screen passes on to trade links. */
  public static String specialParam = "";

  private TradeConstants()
  {
  }
}

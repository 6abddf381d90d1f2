package com.android.dazhihui.ui.delegate.event;

/**
 * One trade account as the login form fills it in and the account list keeps it: the phone it
 * was verified with, the account, password, branch, account type and entrust mode.
 */
public class AccountInfo implements Cloneable
{
  public String phone = "";
  public String phoneToken = "";
  public String accountNumber = "";
  public String password = "";
  public String departCode = "";
  public String departName = "";
  public String accountType = "";
  public String accountTypeName = "";
  /** 0 ordinary, 1 credit (margin), 2 stock options. */
  public int entrustMode;
  public String version = "";
  public String verifyType = "";
  public String verifyCode = "";

  public final void setAccount(String account)
  {
    this.accountNumber = account == null ? "" : account;
  }

  public final void setAccountType(String accountType)
  {
    this.accountType = accountType == null ? "" : accountType;
  }

  public final void setVerifyType(String verifyType)
  {
    this.verifyType = verifyType == null ? "" : verifyType;
  }

  public final void setVerifyCode(String verifyCode)
  {
    this.verifyCode = verifyCode == null ? "" : verifyCode;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}

package com.android.dazhihui.ui.delegate.domain;

import java.io.Serializable;

/** One fund commitment (promise letter) row handed from the list to its detail page. */
public class FundCommitmentData implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String fundCode;
  private String qsCode;
  private String callArg;
  /** name, agreement number and signed flag, each followed by \u0002. */
  private String generalInfo;

  public String getFundCode()
  {
    return this.fundCode;
  }

  public void setFundCode(String fundCode)
  {
    this.fundCode = fundCode;
  }

  public String getQsCode()
  {
    return this.qsCode;
  }

  public void setQsCode(String qsCode)
  {
    this.qsCode = qsCode;
  }

  public String getCallArg()
  {
    return this.callArg;
  }

  public void setCallArg(String callArg)
  {
    this.callArg = callArg;
  }

  public String getGeneralInfo()
  {
    return this.generalInfo;
  }

  public void setGeneralInfo(String generalInfo)
  {
    this.generalInfo = generalInfo;
  }
}

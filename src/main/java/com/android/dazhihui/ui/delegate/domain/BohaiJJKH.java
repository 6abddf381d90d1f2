/*
 * Holder for the fund account-opening tips. It has no setters, its getters return the lists as
 * read, and Data keeps two lists of TipJson.Content rows.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/** Fund account opening tips JSON: {"data": {"FCTS": [...], "FCTSJG": [...]}} (persons, institutions). */
public class BohaiJJKH
{
  private Data data;

  public Data getData()
  {
    return this.data;
  }

  public static class Data
  {
    private List<TipJson.Content> FCTS;
    private List<TipJson.Content> FCTSJG;

    public List<TipJson.Content> getFCTS()
    {
      return this.FCTS;
    }

    public List<TipJson.Content> getFCTSJG()
    {
      return this.FCTSJG;
    }
  }
}

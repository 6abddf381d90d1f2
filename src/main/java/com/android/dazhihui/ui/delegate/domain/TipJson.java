package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/** One entry of the tip configuration JSON: {"data": {"HYZQ": [...], "FCTS": [...]}}. */
public class TipJson
{
  private Data data;

  public Data getData()
  {
    return this.data;
  }

  public static class Data
  {
    private List<Content> HYZQ;
    private List<Content> FCTS;

    /** Tips of the contract extension. */
    public List<Content> getHyzq()
    {
      return this.HYZQ;
    }

    /** Tips of the risk evaluation. */
    public List<Content> getFCTS()
    {
      return this.FCTS;
    }
  }

  /** One tip: its id and text. */
  public static class Content
  {
    private String flag_id;
    private String info;

    public String getFlag_id()
    {
      return this.flag_id;
    }

    public String getInfo()
    {
      return this.info;
    }
  }
}

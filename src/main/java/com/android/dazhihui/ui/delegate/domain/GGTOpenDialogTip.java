package com.android.dazhihui.ui.delegate.domain;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog texts of one market read from the tip configuration JSON
 * [{"data": {type: [{"flag_id", "value", "info", "lb", "rb", "config"}, ...]}}], one array slot per
 * account flag.
 */
public class GGTOpenDialogTip
{
  private String[] flags = new String[0];
  private String[] values = new String[0];
  private String[] infos = new String[0];
  private String[] lbs = new String[0];
  private String[] rbs = new String[0];
  private String[] configs = new String[0];

  public String[] getFlags()
  {
    return this.flags;
  }

  public String[] getValues()
  {
    return this.values;
  }

  public String[] getInfos()
  {
    return this.infos;
  }

  public String[] getLbs()
  {
    return this.lbs;
  }

  public String[] getRbs()
  {
    return this.rbs;
  }

  public String[] getConfigs()
  {
    return this.configs;
  }

  /** Texts of the dialog for one account flag. */
  public class DialogInfo
  {
    public String id;
    public String value;
    public String msg;
    public String lbtn;
    public String rbtn;
    public String config;
  }

  public static final class Util
  {
    private Util()
    {
    }

    /** The dialog texts of type, or null when the JSON has none. */
    public static GGTOpenDialogTip getDialogType(String json, String type) throws Exception
    {
      JSONObject data = new JSONArray(json).getJSONObject(0).getJSONObject("data");
      JSONArray items = data.optJSONArray(type);
      if (items == null)
        return null;
      GGTOpenDialogTip tip = new GGTOpenDialogTip();
      int count = items.length();
      tip.flags = new String[count];
      tip.values = new String[count];
      tip.infos = new String[count];
      tip.lbs = new String[count];
      tip.rbs = new String[count];
      tip.configs = new String[count];
      for (int i = 0; i < count; i++)
      {
        JSONObject item = items.getJSONObject(i);
        tip.flags[i] = item.optString("flag_id");
        tip.values[i] = item.optString("value");
        tip.infos[i] = item.optString("info");
        tip.lbs[i] = item.optString("lb");
        tip.rbs[i] = item.optString("rb");
        tip.configs[i] = item.optString("config");
      }
      return tip;
    }
  }
}

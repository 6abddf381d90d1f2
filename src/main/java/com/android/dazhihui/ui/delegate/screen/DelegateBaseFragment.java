package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.widget.Toast;

import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.screen.BaseFragment;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base of the trade pages: reads its arguments in initCategory, keeps the rows of the shown trade
 * replies by table position and tells the network failures of trade requests.
 */
public class DelegateBaseFragment extends BaseFragment
{
  /** Rows of the trade replies shown, by table position. */
  protected final ArrayList<Hashtable<String, String>> tradeData = new ArrayList<Hashtable<String, String>>();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initCategory();
  }

  /** Reads what the page shows from its arguments; runs before the views are made. */
  public void initCategory()
  {
  }

  /** Asks the page to load its data again. */
  public void doRefresh()
  {
  }

  /** Puts the rows of result at offset (0: replaces all rows). */
  public void refreshDataHolder(TradeResult result, int offset)
  {
    putRows(this.tradeData, result, offset);
  }

  /** Row of the trade reply at the table position, or null. */
  public Hashtable<String, String> getmTradeData(int position)
  {
    return position >= 0 && position < this.tradeData.size() ? this.tradeData.get(position) : null;
  }

  /** Type 1 tells a timeout, 9 a network failure. */
  public void showToast(int type)
  {
    String text = failureText(type);
    if (text != null && getActivity() != null)
      Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
  }

  static String failureText(int type)
  {
    if (type == 1)
      return "   \u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\u8bf7\u91cd\u8bd5......";
    if (type == 9)
      return "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\uff01";
    return null;
  }

  static void putRows(ArrayList<Hashtable<String, String>> rows, TradeResult result, int offset)
  {
    int start = Math.max(0, Math.min(offset, rows.size()));
    while (rows.size() > start)
      rows.remove(rows.size() - 1);
    for (int i = 0; i < result.getRowCount(); i++)
      rows.add(result.getRow(i));
  }
}

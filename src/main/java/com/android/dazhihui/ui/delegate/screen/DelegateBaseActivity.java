package com.android.dazhihui.ui.delegate.screen;

import android.view.MenuItem;
import android.widget.Toast;

import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.screen.BaseActivity;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base of the trade screens: keeps the rows of the shown trade replies by table position, tells
 * the network failures of trade requests, and hands option menu choices to onOptionMenuSelect.
 */
public class DelegateBaseActivity extends BaseActivity
{
  /** Rows of the trade replies shown, by table position. */
  protected final ArrayList<Hashtable<String, String>> tradeData = new ArrayList<Hashtable<String, String>>();

  /** Puts the rows of result at offset (0: replaces all rows). */
  public void refreshDataHolder(TradeResult result, int offset)
  {
    DelegateBaseFragment.putRows(this.tradeData, result, offset);
  }

  /** Row of the trade reply at the table position, or null. */
  public Hashtable<String, String> getmTradeData(int position)
  {
    return position >= 0 && position < this.tradeData.size() ? this.tradeData.get(position) : null;
  }

  /** Type 1 tells a timeout, 9 a network failure; other values are string resources. */
  @Override
  public void showToast(int type)
  {
    String text = DelegateBaseFragment.failureText(type);
    if (text != null)
      Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    else
      super.showToast(type);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    onOptionMenuSelect(item.getItemId());
    return true;
  }

  /** An item of the options menu was chosen. */
  public void onOptionMenuSelect(int itemId)
  {
  }
}

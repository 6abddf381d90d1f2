/*
 * Shows an array of strings as a list, one fixed-height text row per item; a row view the list
 * hands back is reused, and only its text changes.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Rows of a trade menu list: one title each. */
public class MenuAdapter extends BaseAdapter
{
  private final Context context;
  private final String[] items;

  public MenuAdapter(Context context, String[] items)
  {
    this.context = context;
    // A null array counts as empty, so getCount returns 0.
    this.items = items == null ? new String[0] : items;
  }

  @Override
  public int getCount()
  {
    return this.items.length;
  }

  @Override
  public Object getItem(int position)
  {
    return this.items[position];
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // The cast holds only because every view this adapter returns is a TextView.
    TextView view = (TextView)convertView;
    if (view == null)
    {
      view = new TextView(this.context);
      // 48dp turned into pixels by screen density, e.g. 144 px at density 3; the side padding is a
      // third of that (48 px).
      int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, this.context.getResources().getDisplayMetrics());
      view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
      view.setGravity(Gravity.CENTER_VERTICAL);
      view.setPadding(height / 3, 0, height / 3, 0);
      view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      view.setTextColor(0xFF000000);
      view.setId(com.android.dazhihui.R.id.child_tv); // the menus read the item text from child_tv
    }
    view.setText(this.items[position]);
    return view;
  }
}

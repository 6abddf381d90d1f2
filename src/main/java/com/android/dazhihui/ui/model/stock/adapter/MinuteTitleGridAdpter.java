/*
 * Makes each menu cell a recycled TextView, showing its text with a left icon taken from the same
 * index.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 标题栏弹出菜单的各项: 图标与文字按下标配对; items 非空时替代 names 作文字。
 */
public class MinuteTitleGridAdpter extends BaseAdapter {
	private final Context context;
	private final int[] iconIds;
	private final String[] names;

	public MinuteTitleGridAdpter(Context context, List<String> items, int[] iconIds, String[] names) {
		this.context = context;
		this.iconIds = iconIds;
		// A non-null items list replaces names entirely, even when it is shorter.
		this.names = items != null ? items.toArray(new String[items.size()]) : names;
	}

	@Override
	public int getCount() {
		// The shorter of the two arrays sets the count, so an index never runs past either of
		// them.
		return Math.min(iconIds.length, names.length);
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(names[position]);
		view.setCompoundDrawablesWithIntrinsicBounds(iconIds[position], 0, 0, 0);
		// Padding is given in raw pixels and is not scaled by screen density.
		view.setPadding(24, 16, 24, 16);
		return view;
	}
}

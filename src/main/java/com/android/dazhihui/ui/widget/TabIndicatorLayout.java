/*
 * Treats the children present after inflation as tabs; click handlers are attached only then, so
 * children added later are not clickable tabs. check and changeLookFace both end in refresh, which
 * marks and colors every child by comparing its tab number with checked. Clicking the tab already
 * checked does nothing.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.LookFace;

/**
 * 一排标签: 布局里的子视图依次为各标签, 点中一个即选中并回调 onCheckedChanged(标签号);
 * 标签号是子视图的 android:tag (数字), 没有 tag 时是它的序号 i。
 */
public class TabIndicatorLayout extends LinearLayout {

	public interface OnTabCheckedListener {
		void onCheckedChanged(int tab);
	}

	private OnTabCheckedListener listener;
	/**
	 * -1 means no tab is checked until check or a click.
	 */
	private int checked = -1;
	private LookFace lookFace = LookFace.BLACK;

	public TabIndicatorLayout(Context context) {
		super(context);
	}

	public TabIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			// Computed once here, so a later tag change affects refresh but not the number this
			// click reports.
			final int tab = tabOf(i);
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tab != checked) {
						check(tab);
						if (listener != null) {
							listener.onCheckedChanged(tab);
						}
					}
				}
			});
		}
	}

	private int tabOf(int i) {
		Object tag = getChildAt(i).getTag();
		// A tag must parse as an integer, e.g. "3" gives 3; otherwise NumberFormatException is
		// thrown.
		return tag == null ? i : Integer.parseInt(tag.toString());
	}

	public void setOnCheckedChangeListener(OnTabCheckedListener l) {
		listener = l;
	}

	/** 选中第 tab 个(不回调) */
	public void check(int tab) {
		checked = tab;
		refresh();
	}

	public void changeLookFace(LookFace face) {
		lookFace = face;
		refresh();
	}

	private void refresh() {
		int normal = lookFace == LookFace.WHITE ? Color.DKGRAY : Color.LTGRAY;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.setSelected(tabOf(i) == checked);
			// Children that are not TextViews only get their selected state.
			if (v instanceof TextView) {
				((TextView) v).setTextColor(tabOf(i) == checked ? Color.rgb(0x3D, 0x7E, 0xE8) : normal);
			}
		}
	}
}

/*
 * Rebuilds equal-width text tabs on each setType and tracks the selected index. A tap stores the
 * index, recolours through applyLookFace, then tells the listener. The colours depend on the
 * public lookFace field, which takes effect on the next applyLookFace.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.LookFace;

/**
 * 基金页的标签栏: 走势、概况、持仓、份额、结构; 类型 14(货币基金)只有走势、概况。点中一项经
 * OnChangeListener 报出其序号。
 */
public class MenuItemView extends LinearLayout {

	public interface OnChangeListener {
		void onChange(int position);
	}

	private static final String[] NAMES = { "走势", "概况", "持仓", "份额", "结构" };

	public LookFace lookFace;
	private OnChangeListener listener;
	private int selected;

	public MenuItemView(Context context) {
		this(context, null);
	}

	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setType(0);
	}

	public void setType(int type) {
		removeAllViews();
		// Type 14 keeps only the first two names; every other type shows all five.
		int count = type == 14 ? 2 : NAMES.length;
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(NAMES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection and colours are updated before the listener runs, so the
					// listener sees the new highlight.
					selected = position;
					applyLookFace();
					if (listener != null) {
						listener.onChange(position);
					}
				}
			});
			addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// A rebuild resets the selection to the first tab without calling the listener.
		selected = 0;
		applyLookFace();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	public void applyLookFace() {
		// Any lookFace other than WHITE, including null, gets the dark colours.
		int normal = lookFace == LookFace.WHITE ? Color.BLACK : Color.WHITE;
		setBackgroundColor(lookFace == LookFace.WHITE ? Color.WHITE : 0xFF1C2026);
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == selected ? Color.RED : normal);
		}
	}
}

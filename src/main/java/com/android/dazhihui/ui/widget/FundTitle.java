/*
 * Builds a horizontal strip in the constructor: a left arrow, four label/value cells sharing the
 * width equally, then a right arrow. labelViews and valueViews hold each cell's two text views by
 * index 0 to 3. setCurrency swaps the labels and setFundData fills the values. applyLookFace
 * recolours everything from the public lookFace, which the owner assigns before calling it.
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
 * 基金页头部: 四项数值(净值、涨跌、累计净值、日期; 货币基金为万份收益、涨跌、七日年化、日期),
 * 两侧箭头切换上一只/下一只(Callback.onSwitch: 0 下一只, 1 上一只)。
 */
public class FundTitle extends LinearLayout {

	public interface Callback {
		void onSwitch(int direction);
	}

	private static final String[] LABELS = { "单位净值", "涨跌", "累计净值", "日期" };
	private static final String[] CURRENCY_LABELS = { "万份收益", "涨跌", "七日年化", "日期" };

	public LookFace lookFace;
	private boolean currency;
	private Callback callback;
	private final TextView[] labelViews = new TextView[4];
	private final TextView[] valueViews = new TextView[4];

	public FundTitle(Context context) {
		this(context, null);
	}

	public FundTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		// The left arrow reports direction 1; the right arrow, added last, reports 0.
		addView(arrow("<", 1));
		for (int i = 0; i < 4; i++) {
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(VERTICAL);
			cell.setGravity(Gravity.CENTER);
			labelViews[i] = new TextView(context);
			labelViews[i].setText(LABELS[i]);
			valueViews[i] = new TextView(context);
			valueViews[i].setText("--");
			cell.addView(labelViews[i]);
			cell.addView(valueViews[i]);
			addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		addView(arrow(">", 0));
	}

	/**
	 * A tap does nothing until setCallback has supplied a callback.
	 */
	private TextView arrow(String text, final int direction) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setPadding(24, 24, 24, 24);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSwitch(direction);
				}
			}
		});
		return view;
	}

	public void setCurrency(boolean currency) {
		this.currency = currency;
		for (int i = 0; i < 4; i++) {
			labelViews[i].setText(currency ? CURRENCY_LABELS[i] : LABELS[i]);
		}
	}

	/** 四项数值, 空项显示 "--" */
	public void setFundData(String[] values) {
		for (int i = 0; i < 4; i++) {
			// A null array, a shorter array, or a null or empty entry all show "--"; e.g. {"1.02",
			// ""} shows 1.02 followed by three dashes.
			String value = values != null && i < values.length ? values[i] : null;
			valueViews[i].setText(value == null || value.length() == 0 ? "--" : value);
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void applyLookFace() {
		// Any lookFace other than WHITE, null included, gives white text on the dark background.
		int color = lookFace == LookFace.WHITE ? Color.BLACK : Color.WHITE;
		setBackgroundColor(lookFace == LookFace.WHITE ? Color.WHITE : 0xFF1C2026);
		((TextView) getChildAt(0)).setTextColor(color);
		((TextView) getChildAt(getChildCount() - 1)).setTextColor(color);
		for (int i = 0; i < 4; i++) {
			labelViews[i].setTextColor(Color.GRAY);
			valueViews[i].setTextColor(color);
		}
	}
}

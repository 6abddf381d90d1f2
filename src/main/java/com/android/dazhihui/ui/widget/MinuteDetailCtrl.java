/*
 * Scales the integer values between their minimum and maximum to the chart height and joins
 * consecutive points with lines across the full width. It then prints the first and last labels in
 * the bottom corners. type only selects the line colour.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;

/**
 * 基金走势图: values 各点连成折线, 下方标出首尾两个 labels; 类型 1 为净值, 2 为货币基金收益。
 */
public class MinuteDetailCtrl extends View {
	public ArrayList<String> labels;
	public ArrayList<Integer> values;
	public LookFace lookFace;
	public int textColor = Color.WHITE;
	private int type = 1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MinuteDetailCtrl(Context context) {
		this(context, null);
	}

	public MinuteDetailCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinimumHeight(300);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (values == null || values.size() == 0) {
			return;
		}
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (Integer v : values) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		float textSize = 24;
		// The bottom two text heights are reserved for the labels; the line uses the rest.
		float height = getHeight() - textSize * 2;
		// Example: 5 values on a 400 px width are 100 px apart. A single value gives no segment.
		float step = values.size() > 1 ? (float) getWidth() / (values.size() - 1) : 0;
		// Using 1 when all values are equal avoids dividing by zero; the flat line then sits at
		// the bottom.
		float range = max == min ? 1 : max - min;
		paint.setStrokeWidth(2);
		paint.setColor(type == 2 ? Color.YELLOW : Color.RED);
		for (int i = 1; i < values.size(); i++) {
			// Example: min 10, max 30, height 200, and a value of 20 gives y = 200 - 10/20*200 =
			// 100. range is a float, so the division is not truncated.
			canvas.drawLine((i - 1) * step, height - (values.get(i - 1) - min) / range * height, i * step,
					height - (values.get(i) - min) / range * height, paint);
		}
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		// Labels in the middle are not drawn; a single label appears in both corners.
		if (labels != null && labels.size() > 0) {
			canvas.drawText(labels.get(0), 0, getHeight() - textSize / 2, paint);
			String last = labels.get(labels.size() - 1);
			canvas.drawText(last, getWidth() - paint.measureText(last), getHeight() - textSize / 2, paint);
		}
	}
}

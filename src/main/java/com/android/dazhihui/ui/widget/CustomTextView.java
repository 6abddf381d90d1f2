/*
 * Keeps single-line text inside the view width by shrinking its pixel size one step at a time,
 * re-checking after every layout and text change.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行文字, 放不下时缩小字号直到放下(最小为原字号的一半)。
 */
public class CustomTextView extends TextView {
	private float maxSize;

	public CustomTextView(Context context) {
		this(context, null);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		maxSize = getTextSize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fit();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		fit();
	}

	private void fit() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0 || maxSize <= 0) {
			return;
		}
		// A copy of the paint is measured so trial sizes never touch the view's own paint.
		Paint paint = new Paint(getPaint());
		float size = maxSize;
		String text = getText().toString();
		paint.setTextSize(size);
		// Example: with maxSize 40 px, the size drops 1 px per step until the text fits or the
		// size reaches 20, the floor.
		while (size > maxSize / 2 && paint.measureText(text) > width) {
			size -= 1;
			paint.setTextSize(size);
		}
		// setTextSize triggers a new layout and so another fit; skipping equal sizes stops that
		// cycle.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}

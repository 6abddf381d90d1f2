package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A circular image used as a button face; setMask darkens the circle by the given alpha
 * (0 none .. 255 black), e.g. to keep a play button readable over a cover picture.
 */
public class CircularImageButton extends CircleImageView {
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageButton(Context context) {
		this(context, null);
	}

	public CircularImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(0);
	}

	public void setMask(int alpha) {
		maskPaint.setColor(Math.max(0, Math.min(255, alpha)) << 24);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (maskPaint.getAlpha() > 0) {
			canvas.drawPath(getCirclePath(), maskPaint);
		}
	}
}

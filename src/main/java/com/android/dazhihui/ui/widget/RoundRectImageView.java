/*
 * Clips the image drawing to a rectangle with 8dp rounded corners.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片。
 */
public class RoundRectImageView extends ImageView {
	private final Path path = new Path();

	public RoundRectImageView(Context context) {
		super(context);
	}

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 8dp is converted to pixels with the screen density.
		float r = 8 * getResources().getDisplayMetrics().density;
		path.reset();
		// The path is rebuilt on each draw, so a size change is picked up.
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
		canvas.save();
		// save and restore limit the clip to the image drawing.
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}

/*
 * Clips every draw of the image to a circle recomputed from the current size and padding, with
 * CENTER_CROP filling that circle.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image clipped to the largest circle that fits in the view (inside its padding).
 */
public class CircleImageView extends ImageView {
	/**
	 * One path object is reused, so each call overwrites the path an earlier caller got.
	 */
	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	protected final Path getCirclePath() {
		// Example: a 100x80 view with padding 10 gives w 80 and h 60, a centre at (50, 40) and a
		// radius of 30.
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		clipPath.reset();
		clipPath.addCircle(getPaddingLeft() + w / 2, getPaddingTop() + h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		return clipPath;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving and restoring to the count keeps the clip from affecting later drawing on this
		// canvas.
		int save = canvas.save();
		canvas.clipPath(getCirclePath());
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}

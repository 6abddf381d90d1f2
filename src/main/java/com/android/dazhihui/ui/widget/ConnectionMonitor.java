/*
 * Draws a loading bar as a filled rectangle whose width is the progress percentage of the view
 * width, with the size taken from the Bounds given to setRect. ProgressHider, when run, resets the
 * bar and hides it.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条: 在 setRect 给的区域里按 progress(0..100) 画一条横条。
 */
public class ConnectionMonitor extends View {
	/** 进度, 0..100 */
	public int progress;
	private Bounds rect = new Bounds();
	private final Paint paint = new Paint();

	public ConnectionMonitor(Context context) {
		this(context, null);
	}

	public ConnectionMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x49, 0x92, 0xF7));
	}

	public void setRect(Bounds rect) {
		this.rect = rect;
		requestLayout();
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so 150 draws full width and -5 draws nothing; every update also makes
		// the bar visible again.
		this.progress = Math.max(0, Math.min(100, progress));
		setVisibility(VISIBLE);
		invalidate();
	}

	/** 回到 0 并显示 */
	public void reset() {
		progress = 0;
		setVisibility(VISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows rect.width within the parent's limits; height is always rect.height
		// whatever the spec says.
		setMeasuredDimension(resolveSize(rect.width, widthMeasureSpec), rect.height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Multiplying before dividing keeps integer precision: width 400 at progress 35 gives
		// 14000 / 100 = 140 pixels.
		int w = (getWidth() > 0 ? getWidth() : rect.width) * progress / 100;
		canvas.drawRect(0, 0, w, getHeight(), paint);
	}

	/**
	 * 加载完 300 毫秒后收起进度条。
	 */
	public static final class ProgressHider implements Runnable {
		private final ConnectionMonitor monitor;

		public ProgressHider(ConnectionMonitor monitor) {
			this.monitor = monitor;
		}

		@Override
		public void run() {
			monitor.progress = 0;
			monitor.setVisibility(android.view.View.GONE);
		}
	}
}

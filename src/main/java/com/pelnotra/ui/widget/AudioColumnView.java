/*
 * Draws three bars of random height as a playing indicator. start posts a frame runnable that
 * picks new heights, redraws and reposts itself every 150 ms; stop clears the flag and removes the
 * pending frame. Detaching from the window calls stop.
 */
package com.pelnotra.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 正在播放的跳动柱形动画, start() 开始, stop() 停下。
 */
public class AudioColumnView extends View {
	private static final int COLUMNS = 3;
	private static final long FRAME_MS = 150;
	private final Paint paint = new Paint();
	private final float[] heights = new float[COLUMNS];
	private boolean running;
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			for (int i = 0; i < COLUMNS; i++) {
				// Each height is a fraction of the view's height from 0.2 to 1, so a bar never
				// vanishes.
				heights[i] = 0.2f + (float) Math.random() * 0.8f;
			}
			invalidate();
			postDelayed(this, FRAME_MS);
		}
	};

	public AudioColumnView(Context context) {
		this(context, null);
	}

	public AudioColumnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x49, 0x92, 0xF7));
		for (int i = 0; i < COLUMNS; i++) {
			heights[i] = 0.3f;
		}
	}

	public void start() {
		if (!running) {
			running = true;
			post(frame);
		}
	}

	public void stop() {
		running = false;
		removeCallbacks(frame);
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Three bars and two gaps of equal width make five slots; a width of 50 gives bars 10 wide
		// starting at 0, 20 and 40.
		float w = getWidth() / (COLUMNS * 2f - 1);
		for (int i = 0; i < COLUMNS; i++) {
			float left = i * 2 * w;
			canvas.drawRect(left, getHeight() * (1 - heights[i]), left + w, getHeight(), paint);
		}
	}
}

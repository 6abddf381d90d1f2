/*
 * Draws one dot per adapter page of the linked ViewFlow and fills the dot of the current page;
 * ViewFlow calls setViewFlow when linked and onSwitched when its page changes.
 */
package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewFlow, one per page; the current page's dot is filled.
 */
public class CircleFlowIndicator extends View {
	private ViewFlow viewFlow;
	private int current = 0;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius of 3dp; each dot gets a slot four radii wide.
	 */
	private final float radius;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
		activePaint.setColor(0xFFFFFFFF);
		inactivePaint.setColor(0x80FFFFFF);
	}

	void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	/** 当前页改变 */
	void onSwitched(int position) {
		current = position;
		invalidate();
	}

	private int getCount() {
		return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Asks for one four-radius slot per page, plus padding.
		int width = (int) (count * radius * 4 + getPaddingLeft() + getPaddingRight());
		int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// With one page or none no dots are drawn, though the space is still measured.
		if (count <= 1) {
			return;
		}
		float step = radius * 4;
		// Centres the row of slots and puts each dot in the middle of its slot, e.g. width 200,
		// radius 6, 3 pages: step 24, start 76, dots at 76, 100 and 124.
		float start = (getWidth() - step * count) / 2 + radius * 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(start + i * step, cy, radius, i == current ? activePaint : inactivePaint);
		}
	}
}

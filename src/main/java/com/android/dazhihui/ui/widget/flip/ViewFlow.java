/*
 * Places each adapter page one view width apart and moves between them by scrolling this view
 * sideways, so page index times width is the target offset. fillPages creates all pages whenever
 * the adapter changes. showPage sets current, scrolls or animates there through the Scroller, and
 * updates the indicator. A touch that passes the slop becomes a drag; otherwise a release is an
 * item click on the current page. Autoflow posts message 0 on the main thread, which turns a page
 * and reposts itself.
 */
package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Pages of an adapter side by side, one screen wide each; a horizontal drag moves between them,
 * a tap is an item click. startAutoFlow turns to the next page (after the last comes the first)
 * at an interval until autoFlowing is cleared. An indicator follows the current page.
 */
public class ViewFlow extends AdapterView<Adapter> {
	/**
	 * Checked by each message before turning a page; setting it false ends the autoflow chain at
	 * its next message.
	 */
	public boolean autoFlowing = false;
	public Handler flowHandler;

	private Adapter adapter;
	private CircleFlowIndicator indicator;
	private int current = 0;
	private long flowInterval = 4000;
	/**
	 * Animates page changes; computeScroll pulls its offsets.
	 */
	private final Scroller scroller;
	private final int touchSlop;
	/**
	 * Touch X and scroll offset at the last ACTION_DOWN; a drag moves the scroll relative to them.
	 */
	private float downX;
	private int downScrollX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillPages();
		}

		@Override
		public void onInvalidated() {
			fillPages();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		flowHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message 0 turns to the next page and schedules the next turn, so one message
				// keeps the flow going.
				if (msg.what == 0 && autoFlowing) {
					switchPage(true);
					sendEmptyMessageDelayed(0, flowInterval);
				}
			}
		};
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Unregisters from the previous adapter so its changes stop rebuilding these pages.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillPages();
	}

	private void fillPages() {
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Every page is created at once, with no recycled views.
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			// Added in layout so the rebuild requests a single layout at the end.
			addViewInLayout(child, -1, params, true);
		}
		// When the current page no longer exists, e.g. 5 pages shrink to 3 while on page 4, the
		// view jumps back to the first page.
		if (current >= count) {
			current = 0;
			scroller.forceFinished(true);
			scrollTo(0, 0);
		}
		if (indicator != null) {
			indicator.requestLayout();
			indicator.onSwitched(current);
		}
		requestLayout();
		invalidate();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		// The indicator keeps a link back here to read the page count.
		indicator.setViewFlow(this);
		indicator.onSwitched(current);
	}

	@Override
	public View getSelectedView() {
		// Children are in page order, so the child at current is the page shown.
		return current < getChildCount() ? getChildAt(current) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return current;
	}

	@Override
	public void setSelection(int position) {
		// Jumps without animation, clamped to the valid pages.
		showPage(position, false);
	}

	/** 翻到下一页(next)或上一页，首尾相接 */
	public void switchPage(boolean next) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		// Wraps both ways, e.g. with 3 pages the previous page from 0 is (0 + 2) % 3 = 2 and the
		// next from 2 is 0.
		showPage((current + (next ? 1 : count - 1)) % count, true);
	}

	/** 每 interval 毫秒自动翻页 */
	public void startAutoFlow(long interval) {
		flowInterval = interval;
		autoFlowing = true;
		// Removes any pending turn first so repeated starts keep a single message chain.
		flowHandler.removeMessages(0);
		flowHandler.sendEmptyMessageDelayed(0, interval);
	}

	private void showPage(int position, boolean animate) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		// Out-of-range positions are clamped, so a drag past the first or last page snaps back to
		// it.
		current = Math.max(0, Math.min(count - 1, position));
		int target = current * getWidth();
		// Without a width there is nothing to animate, so the offset is set directly; onLayout
		// rescrolls once the width is known.
		if (animate && getWidth() > 0) {
			scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 400);
			invalidate();
		} else {
			scroller.forceFinished(true);
			scrollTo(target, 0);
		}
		if (indicator != null) {
			indicator.onSwitched(current);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame while the Scroller runs moves the offset and asks for another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Children get the parent's height limit, or no limit when the height is unspecified.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, heightMode);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each page gets exactly this view's width.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// An exact height is kept; otherwise the tallest page sets the height.
		setMeasuredDimension(width, heightMode == MeasureSpec.EXACTLY ? height : maxHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i spans x from i * width to (i + 1) * width.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// After a size change the offset is reset so the current page stays in view.
		if (changed) {
			scrollTo(current * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downScrollX = getScrollX();
			dragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// The gesture is taken from the children only after a horizontal move beyond the touch
			// slop, so taps still reach them.
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downScrollX = getScrollX();
			dragging = false;
			// Claims the gesture so the move and up events follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int max = Math.max(0, (getChildCount() - 1) * getWidth());
				// The offset follows the finger and stays between the first page at 0 and the last
				// at (count - 1) * width.
				scrollTo((int) Math.max(0, Math.min(max, downScrollX - (event.getX() - downX))), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				float dx = event.getX() - downX;
				// A release past a quarter of the width turns the page, e.g. more than 270px on a
				// 1080px view; a leftward drag (dx < 0) goes to the next page, and a shorter drag
				// springs back.
				if (Math.abs(dx) > getWidth() / 4f) {
					showPage(current + (dx < 0 ? 1 : -1), true);
				} else {
					showPage(current, true);
				}
			} else if (getSelectedView() != null && adapter != null) {
				// A release without a drag is a click on the current page.
				performItemClick(getSelectedView(), current, adapter.getItemId(current));
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag springs back to the current page.
			showPage(current, true);
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending turn; autoFlowing stays set, so startAutoFlow is needed to resume.
		flowHandler.removeMessages(0);
	}
}

/*
 * Wraps one scrollable child between two zero-height tip views and turns a drag at the child's
 * edge into a load request. onInterceptTouchEvent records each gesture's start. Once the finger
 * passes the touch slop at an edge the content cannot scroll past, it claims the gesture and sets
 * pullDirection. onTouchEvent then sizes the matching tip from the finger travel and, on release,
 * either starts a load (loading set, tip held at threshold) or collapses the tip. While loading,
 * interception is blocked until setState or stopRefresh clears the flag and hides both tips, at
 * once or 800 ms after showing a result.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull to refresh around one content view (the layout's child). Dragging down when the content
 * is at its top, or up when it is at its bottom and pull up is enabled, shows a tip; releasing
 * past the threshold calls OnLoadListener.onLoad(). The owner ends the load with setState:
 * 0 done, 1 succeeded, 2 failed (the tip says so for a moment).
 */
public class DzhRefreshLayout extends LinearLayout {

	/**
	 * Called from onTouchEvent when a drag is released past the threshold; further drags go to the
	 * content until the owner calls setState or stopRefresh.
	 */
	public interface OnLoadListener {
		void onLoad();
	}

	public static final int STATE_DONE = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_FAIL = 2;

	public final Context context;
	public TextView refreshTipView;
	public TextView loadTipView;

	private OnLoadListener onLoadListener;
	private boolean enablePullUp = false;
	private boolean loading = false;
	/**
	 * Pull distance of 60 dp in pixels that arms a load, and the height the tip keeps while
	 * loading; at density 2.0 it is 120 px.
	 */
	private final int threshold;
	private final int touchSlop;
	/**
	 * Set on ACTION_DOWN in onInterceptTouchEvent and reused by onTouchEvent, so the pull is
	 * measured from where the gesture began, not from where it was claimed.
	 */
	private float downY;
	/** 1 下拉，-1 上拉，0 未拖动 */
	private int pullDirection = 0;

	public DzhRefreshLayout(Context context) {
		this(context, null);
	}

	public DzhRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshTipView = createTip();
		loadTipView = createTip();
		addView(refreshTipView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(loadTipView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private TextView createTip() {
		TextView tip = new TextView(getContext());
		tip.setGravity(Gravity.CENTER);
		return tip;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children from the layout were added after the tips: keep the load tip last.
		removeView(loadTipView);
		addView(loadTipView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.onLoadListener = listener;
	}

	public void setEnablePullUp(boolean enable) {
		this.enablePullUp = enable;
	}

	/**
	 * Returns the first child that is neither tip; only that child is checked for scrollability.
	 */
	private View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != refreshTipView && child != loadTipView) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a load runs, every gesture passes straight to the content, so a second load cannot
		// start.
		if (loading) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pullDirection = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Moves shorter than touchSlop in either direction stay with the content, so taps and
			// small jitter still reach it.
			float dy = event.getY() - downY;
			View content = getContent();
			if (content == null || Math.abs(dy) < touchSlop) {
				return false;
			}
			// canScrollVertically(-1) false means the content is already at its top, so a downward
			// drag there becomes a pull to refresh.
			if (dy > 0 && !content.canScrollVertically(-1)) {
				pullDirection = 1;
				return true;
			}
			if (dy < 0 && enablePullUp && !content.canScrollVertically(1)) {
				pullDirection = -1;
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
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullDirection != 0) {
				// Half the finger travel along the pull direction, floored at 0: pulling up 200 px
				// gives dy -200, times -1, halved, 100 px; moving back past the start gives 0.
				int distance = Math.max(0, (int) ((event.getY() - downY) * pullDirection / 2));
				TextView tip = pullDirection > 0 ? refreshTipView : loadTipView;
				tip.setText(distance >= threshold ? "释放立即刷新" : (pullDirection > 0 ? "下拉刷新" : "上拉加载"));
				setTipHeight(tip, distance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullDirection != 0) {
				TextView tip = pullDirection > 0 ? refreshTipView : loadTipView;
				// Decides from the tip's current height, which is the last distance set during
				// ACTION_MOVE; with no listener the tip just collapses.
				if (tip.getLayoutParams().height >= threshold && onLoadListener != null) {
					// loading is set before onLoad, so interception is already blocked while the
					// listener runs and until setState.
					loading = true;
					tip.setText("正在刷新...");
					setTipHeight(tip, threshold);
					onLoadListener.onLoad();
				} else {
					setTipHeight(tip, 0);
				}
			}
			// Reset on every up or cancel, so moves of a later gesture that was not claimed leave
			// the tips alone.
			pullDirection = 0;
			return true;
		default:
			return true;
		}
	}

	private static void setTipHeight(TextView tip, int height) {
		tip.getLayoutParams().height = height;
		tip.requestLayout();
	}

	/** 结束加载，不提示结果 */
	public void stopRefresh() {
		setState(STATE_DONE);
	}

	/** 结束加载：0 完成，1 成功，2 失败 */
	public void setState(int state) {
		// Cleared first, so a new drag can be intercepted even while a result text is still
		// showing.
		loading = false;
		if (state == STATE_DONE) {
			setTipHeight(refreshTipView, 0);
			setTipHeight(loadTipView, 0);
			return;
		}
		// Any state other than 1 shows the failure text; both tips get it because the method does
		// not know which one is open.
		String text = state == STATE_SUCCESS ? "刷新成功" : "刷新失败";
		refreshTipView.setText(text);
		loadTipView.setText(text);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skipped when a new load started within the 800 ms, so the delayed hide does not
				// collapse that load's tip.
				if (!loading) {
					setTipHeight(refreshTipView, 0);
					setTipHeight(loadTipView, 0);
				}
			}
		}, 800);
	}
}

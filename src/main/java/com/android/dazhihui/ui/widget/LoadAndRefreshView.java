/*
 * Watches touches without taking them. When the first child can't scroll further up and a move has
 * gone far enough below the down point, it fires the listener once. Further pulls are ignored
 * until onHeaderRefreshComplete clears the flag.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器: 内容在顶端时往下拉过一段距离就回调 onHeaderRefresh,
 * 调用方刷新完后 onHeaderRefreshComplete()。
 */
public class LoadAndRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(LoadAndRefreshView source);
	}

	private OnHeaderRefreshListener listener;
	private boolean enabled = true;
	private boolean refreshing;
	private float downY;

	public LoadAndRefreshView(Context context) {
		this(context, null);
	}

	public LoadAndRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** 能否下拉刷新 */
	public void setEnableRefreshingOrLoad(boolean enable) {
		enabled = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		listener = l;
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh is pending, gestures are skipped, so one pull fires exactly one
		// callback.
		if (!enabled || listener == null || refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			View child = getChildCount() > 0 ? getChildAt(0) : null;
			// The view counts as at the top when there is no child or the first child can't scroll
			// up.
			boolean atTop = child == null || !child.canScrollVertically(-1);
			// The threshold is 200 px. For example, a down at y=100 triggers once a move passes
			// y=300.
			if (atTop && ev.getY() - downY > 200) {
				refreshing = true;
				listener.onHeaderRefresh(this);
			}
		}
		// Always returns false, so the child keeps getting every event and nothing here draws a
		// header.
		return false;
	}
}

/*
 * ViewPager whose swipe handling can be switched off while setCurrentItem still works.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关掉手势翻页的 ViewPager。
 */
public class MyViewPager extends ViewPager {
	private boolean canScroll = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** false 时不能用手势翻页, 只能 setCurrentItem */
	public void setIsCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the short circuit never reaches super, so the pager neither intercepts
		// nor drags and children receive the touches.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here stops the pager from consuming the gesture.
		return canScroll && super.onTouchEvent(ev);
	}
}

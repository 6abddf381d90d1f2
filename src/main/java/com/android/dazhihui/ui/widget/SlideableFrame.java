/*
 * Stacks two full-size frames with the left one underneath, and opens or closes the drawer by
 * moving only the main frame's translationX. setObserver must be called with a FragmentActivity
 * context to place the fragments. setCurrentItem, onSizeChanged and the touch handlers share
 * currentItem and the main frame's offset, and leftWidth gives the open position.
 * onInterceptTouchEvent records the down point and starting offset, which onTouchEvent then uses
 * to follow a drag and to choose the item on release.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.android.dazhihui.R;

/**
 * A two-item drawer: item 0 is the left page (a menu, 80% of the width) lying under item 1, the
 * main page. Showing item 0 slides the main page to the right. The observer supplies both
 * fragments, which are added with their class's simple name as tag. When scrollable, a
 * horizontal drag moves the main page and it settles on the nearer item.
 */
public class SlideableFrame extends FrameLayout {

	public interface Observer {
		Fragment getLeftFragment();

		Fragment getMainFragment();
	}

	/**
	 * Sets both the menu width and the largest translation, e.g. a width of 1080 gives 864.
	 */
	private static final float LEFT_RATIO = 0.8f;

	private FrameLayout leftFrame;
	private FrameLayout mainFrame;
	private Observer observer;
	/**
	 * Starts at 1 so the menu begins covered; setCurrentItem only ever stores 0 or 1.
	 */
	private int currentItem = 1;
	private boolean scrollable = true;

	/**
	 * downX, downY and startOffset are set on ACTION_DOWN in onInterceptTouchEvent and are read
	 * later by onTouchEvent.
	 */
	private float downX;
	private float downY;
	private float startOffset;
	/**
	 * Turns true once horizontal movement passes the slop and exceeds vertical movement; it is
	 * cleared on each down and on up or cancel.
	 */
	private boolean dragging;
	private final int touchSlop;

	public SlideableFrame(Context context) {
		this(context, null);
	}

	public SlideableFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		leftFrame = new FrameLayout(context);
		leftFrame.setId(R.id.slideable_left_frame);
		// Starts hidden to match item 1, and is shown when a drag starts or item 0 is selected.
		leftFrame.setVisibility(View.INVISIBLE);
		mainFrame = new FrameLayout(context);
		mainFrame.setId(R.id.slideable_main_frame);
		// The main page is opaque and clickable so touches do not fall through to the menu.
		mainFrame.setClickable(true);
		// The left frame is added first so it is drawn beneath the main frame.
		addView(leftFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mainFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 设置观察者并放入左侧和主页面 */
	public void setObserver(Observer observer) {
		this.observer = observer;
		// The cast throws ClassCastException unless the context is a FragmentActivity.
		FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		addFragment(manager, transaction, leftFrame, observer.getLeftFragment());
		addFragment(manager, transaction, mainFrame, observer.getMainFragment());
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Tags by simple class name, so a different fragment already under that tag is removed. A
	 * fragment that is already added is not added twice, and a null fragment leaves its frame
	 * empty.
	 */
	private static void addFragment(FragmentManager manager, FragmentTransaction transaction, FrameLayout frame, Fragment fragment) {
		if (fragment == null) {
			return;
		}
		String tag = fragment.getClass().getSimpleName();
		Fragment old = manager.findFragmentByTag(tag);
		if (old != null && old != fragment) {
			transaction.remove(old);
		}
		if (!fragment.isAdded()) {
			transaction.add(frame.getId(), fragment, tag);
		}
	}

	public Observer getObserver() {
		return observer;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 0 显示左侧页面，1 显示主页面 */
	public void setCurrentItem(int item) {
		// Any value but 0 counts as 1, e.g. 2 or -1 shows the main page.
		currentItem = item == 0 ? 0 : 1;
		float target = currentItem == 0 ? leftWidth() : 0;
		// A width of 0 means the view is not yet laid out, so the offset is set directly;
		// onSizeChanged reapplies it for the real width.
		if (getWidth() == 0) {
			mainFrame.setTranslationX(target);
		} else {
			mainFrame.animate().translationX(target).setDuration(250).start();
		}
		// Visibility changes at once, so on closing, the menu hides while the page is still
		// sliding back.
		leftFrame.setVisibility(currentItem == 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private int leftWidth() {
		// Truncates, e.g. 1081 × 0.8 = 864.8 gives 864.
		return (int) (getWidth() * LEFT_RATIO);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final int width = (int) (w * LEFT_RATIO);
		// Runs after the current pass, setting the menu to 80% of the new width and reapplying the
		// offset so an open menu stays aligned.
		post(new Runnable() {
			@Override
			public void run() {
				leftFrame.getLayoutParams().width = width;
				leftFrame.requestLayout();
				mainFrame.setTranslationX(currentItem == 0 ? width : 0);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With the menu open, events are still intercepted even when not scrollable, so the menu
		// can be closed.
		if (!scrollable && currentItem == 1) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			startOffset = mainFrame.getTranslationX();
			dragging = false;
			// A tap on the uncovered part of the main page closes the menu.
			return currentItem == 0 && downX >= startOffset;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			// With a slop of 16, dx 20 and dy 5 start a drag, while dx 20 and dy 30 leave the
			// gesture to the child.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				dragging = true;
				leftFrame.setVisibility(View.VISIBLE);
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
		case MotionEvent.ACTION_MOVE:
			// Repeats the slop test for gestures that reach here without a drag having started,
			// e.g. after a down intercepted to close the menu.
			if (!dragging && Math.abs(event.getX() - downX) > touchSlop
					&& Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
				dragging = true;
				leftFrame.setVisibility(View.VISIBLE);
			}
			if (dragging) {
				// Follows the finger from where the page started, clamped to [0, leftWidth], e.g.
				// 864 − 300 gives 564.
				float offset = startOffset + event.getX() - downX;
				mainFrame.setTranslationX(Math.max(0, Math.min(leftWidth(), offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// Settles on the nearer item: with leftWidth 864 the halfway point is 432, so 500
				// opens and 400 closes.
				setCurrentItem(mainFrame.getTranslationX() > leftWidth() / 2 ? 0 : 1);
			} else if (currentItem == 0) {
				setCurrentItem(1);
			}
			dragging = false;
			return true;
		default:
			// Returning true for the down and every other action keeps the rest of the gesture
			// coming to this view.
			return true;
		}
	}
}

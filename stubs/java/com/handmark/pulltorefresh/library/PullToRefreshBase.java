/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh
 * library, not served by the registry). Only the members the app calls. A vertical layout
 * holding the view made by createRefreshableView; dragging past the start (top) or end (bottom)
 * edge, as the Mode allows, calls the OnRefreshListener until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds the view from createRefreshableView in a vertical layout and watches intercepted touches,
 * calling the listener once until onRefreshComplete; unlike the library it draws no header or
 * loading view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_DISTANCE = 150;

    private final T refreshableView;
    private OnRefreshListener<T> listener;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private boolean scrollingWhileRefreshing;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    public final void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return !scrollingWhileRefreshing;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && listener != null) {
            float dy = ev.getY() - downY;
            boolean start = (mode == Mode.PULL_FROM_START || mode == Mode.BOTH)
                    && dy > PULL_DISTANCE && !refreshableView.canScrollVertically(-1);
            boolean end = (mode == Mode.PULL_FROM_END || mode == Mode.BOTH)
                    && -dy > PULL_DISTANCE && !refreshableView.canScrollVertically(1);
            // Fires mid-drag once past 150 pixels, whereas the library refreshes on release.
            if (start || end) {
                refreshing = true;
                listener.onRefresh(this);
            }
        }
        return false;
    }
}

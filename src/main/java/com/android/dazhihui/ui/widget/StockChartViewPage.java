/*
 * A ViewPager that decides, for each gesture, whether it or its parent view handles touches. On a
 * press it asks the parent not to intercept, but on the first or last page it hands a drag past
 * that edge back to the parent. When a gesture ends, interceptReady goes false and a delayed
 * handler message sets it true again 600 ms later; until then every event is intercepted.
 * Exceptions thrown by the superclass's touch handling are swallowed.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.dazhihui.util.Functions;

public class StockChartViewPage extends ViewPager {
    /**
     * When true, interception is skipped entirely, so child views get every event; set through
     * setEnable.
     */
    private boolean interceptLocked = false;
    /**
     * False from the end of a gesture until the delayed handler message arrives.
     */
    private boolean interceptReady = true;
    /**
     * Reference X for direction checks: taken on down and up, and on each move once an edge drag
     * has started.
     */
    private float lastX;
    private float lastY;
    /**
     * Set on the first page once a move goes left, after which the pager keeps the gesture;
     * cleared on up, and on cancel in onInterceptTouchEvent.
     */
    private boolean leftEdgeDrag;
    // Re-enables interception a short while after a gesture ends
    private Handler resetHandler = new Handler() {
        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            StockChartViewPage.this.interceptReady = true;
        }
    };
    private boolean rightEdgeDrag;
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    public StockChartViewPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // android.support.v4.view.ViewPager
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        boolean intercepted = false;
        if (this.interceptLocked) {
            return false;
        }
        if (!this.interceptReady) {
            return true;
        }
        new StringBuilder().append(motionEvent.getAction());
        Functions.logError();
        switch (motionEvent.getAction()) {
            // Down: passing the event to onTouchEvent records lastX and blocks the parent from
            // intercepting.
            case 0:
                onTouchEvent(motionEvent);
                getParent().requestDisallowInterceptTouchEvent(true);
                this.lastY = motionEvent.getY();
                this.lastX = motionEvent.getX();
                break;
            // Up or cancel: clear edge flags, release the parent and start the 600 ms window.
            case 1:
            case 3:
                this.leftEdgeDrag = false;
                this.rightEdgeDrag = false;
                this.lastX = motionEvent.getX();
                getParent().requestDisallowInterceptTouchEvent(false);
                this.resetHandler.sendMessageDelayed(Message.obtain(), 600);
                this.interceptReady = false;
                break;
            case 2:
                onTouchEvent(motionEvent);
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // Example: with a slop of 8, a move from (100,50) to (112,55) gives dx 12 and dy
                // 5, so the pager intercepts.
                int dx = (int) Math.abs(x - this.lastX);
                int dy = (int) Math.abs(y - this.lastY);
                int slop = this.touchSlop;
                // Take over mostly horizontal drags beyond the touch slop
                if (dx > slop && dx > dy) {
                    return true;
                }
        }
        // An exception from the superclass counts as not intercepting.
        try {
            intercepted = super.onInterceptTouchEvent(motionEvent);
        } catch (IllegalArgumentException unused) {
            return false;
        } catch (ArrayIndexOutOfBoundsException unused2) {
            return false;
        }
        return intercepted;
    }

    @Override // android.support.v4.view.ViewPager
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case 0:
                getParent().requestDisallowInterceptTouchEvent(true);
                this.lastX = motionEvent.getX();
                break;
            case 1:
                getParent().requestDisallowInterceptTouchEvent(false);
                this.resetHandler.sendMessageDelayed(Message.obtain(), 600);
                this.interceptReady = false;
                this.lastX = motionEvent.getX();
                this.leftEdgeDrag = false;
                this.rightEdgeDrag = false;
                break;
            case 2:
                // At the first or last page, let the parent handle drags past the edge
                if (getCurrentItem() != 0) {
                    // The last page mirrors page 0: a move to the left goes to the parent until a
                    // rightward move sets rightEdgeDrag.
                    if (getCurrentItem() == getAdapter().getCount() - 1) {
                        if (this.lastX >= motionEvent.getX() && !this.rightEdgeDrag) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        } else {
                            this.rightEdgeDrag = true;
                            this.lastX = motionEvent.getX();
                            getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        }
                    }
                } else if (this.lastX <= motionEvent.getX() && !this.leftEdgeDrag) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                } else {
                    this.leftEdgeDrag = true;
                    this.lastX = motionEvent.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                // Middle pages keep the parent block set on down.
                break;
            // Unlike up, cancel here leaves the edge flags and lastX as they were.
            case 3:
                this.resetHandler.sendMessageDelayed(Message.obtain(), 600);
                this.interceptReady = false;
                break;
        }
        try {
            super.onTouchEvent(motionEvent);
        } catch (IllegalArgumentException unused) {
        } catch (ArrayIndexOutOfBoundsException unused2) {
        }
        // Reports the event as consumed even when the superclass threw.
        return true;
    }

    /**
     * Passing true turns interception off, not on.
     */
    public void setEnable(boolean enable) {
        this.interceptLocked = enable;
    }
}

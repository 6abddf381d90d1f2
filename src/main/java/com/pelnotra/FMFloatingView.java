/*
 * Shows one draggable image inside a FrameLayout, placed by default toward the right of the
 * screen, and reports taps on it to an optional listener. Every touch passes through
 * onInterceptTouchEvent first. A press records the raw start point and the image's clamped
 * margins. Once a press that began on the image moves more than MOVE_DISTANCE_MIN pixels, the
 * gesture is taken over and isDragContentView is set. onTouchEvent then moves the image through
 * updateViewPosition, which rewrites its leftMargin and topMargin and keeps it inside this layout.
 * A press that stays within the threshold is left to the image, so its click listener fires.
 */
package com.pelnotra;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

/**
 * FM播放控制悬浮窗
 */
public class FMFloatingView extends FrameLayout {

    private static final String TAG = "FMFloatingView";
    /**
     * Threshold in raw screen pixels; a gesture counts as a drag only when it moves strictly more
     * than this on either axis.
     */
    private static final int MOVE_DISTANCE_MIN = 10;
    private Context mContext;
    /**
     * Raw screen point of the last ACTION_DOWN; drag offsets are measured from here, and
     * hit-testing uses this point rather than the current one.
     */
    private float mRawStartX = 0;
    private float mRawStartY = 0;
    private float mRawX;
    private float mRawY;
    private ImageView mContentView = null;
    /**
     * 拖动View时的开始位置
     */
    private int mStartX;
    private int mStartY;
    private int mDzhTopLayoutHeight;  //界面头高度
    /**
     * 是否正在拖动内容视图
     */
    boolean isDragContentView;

    public FMFloatingView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FMFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FMFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        mDzhTopLayoutHeight = (int) mContext.getResources().getDimension(R.dimen.dip48);
        mContentView = new ImageView(mContext);

        mContentView.setImageResource(R.drawable.fm_floating_image);
        // The image gets a square size from the dip40 dimension, and its position is held only in
        // FrameLayout margins, which updateViewPosition later rewrites.
        LayoutParams layoutParams = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.dip40), getResources().getDimensionPixelOffset(R.dimen.dip40));
        int w = Dazhihui.Holder.getInstance().screenWidth;
        Resources resources = this.getResources();
        // Integer arithmetic centres the image on the fifth of six equal columns: with a width of
        // 1080 and dip40 at 120 px, 1080/3*2 = 720, 1080/6/2 = 90, and 720 + 90 - 60 = 750.
        int x = w/3*2 + w/6/2 - resources.getDimensionPixelOffset(R.dimen.dip40)/2;
        // Vertically centres the image on a band of height dip32 that starts below dip48 plus
        // dip60.
        layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.dip48) +
                resources.getDimensionPixelOffset(R.dimen.dip60) +
                resources.getDimensionPixelOffset(R.dimen.dip32)/2 -
                resources.getDimensionPixelOffset(R.dimen.dip40)/2;;
        layoutParams.leftMargin = x;
        addView(mContentView, layoutParams);

        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no registered listener, a tap is ignored.
                if(mOnFmFloatingViewClickListener != null){
                    mOnFmFloatingViewClickListener.onClick();
                }
            }
        });
    }

    // 根据滑动距离，判断是否需要更新位置
    private boolean isNeedUpdateViewPosition(){
        // The comparison is strict, so a move of exactly 10 px on both axes still counts as a tap.
        if (Math.abs(mRawX - mRawStartX) > MOVE_DISTANCE_MIN
                || Math.abs(mRawY - mRawStartY) > MOVE_DISTANCE_MIN) {
            return true;
        }
        return false;
    }

    /**
     * 拦截触摸输入对象
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        mRawX = event.getRawX();
        mRawY = event.getRawY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mRawStartX = event.getRawX();
                mRawStartY = event.getRawY();
                // The margins are copied at the press and clamped to the range 0 to (this size
                // minus the image size), so a drag starts from an in-bounds position.
                FrameLayout.LayoutParams layoutParams = (LayoutParams) mContentView.getLayoutParams();
                mStartX = layoutParams.leftMargin;
                mStartY = layoutParams.topMargin;
                if (mStartX < 0) {
                    mStartX = 0;
                } else if (mStartX > getMeasuredWidth() - mContentView.getMeasuredWidth()) {
                    mStartX = getMeasuredWidth() - mContentView.getMeasuredWidth();
                }
                if (mStartY > getMeasuredHeight() - mContentView.getMeasuredHeight()) {
                    mStartY = getMeasuredHeight() - mContentView.getMeasuredHeight();
                } else if (mStartY < 0) {
                    mStartY = 0;
                }
                isDragContentView = false;
                break;
            case MotionEvent.ACTION_UP:
                // Intercepting the release of a press that started on the image and went past the
                // threshold keeps the up event from the image, so its click listener does not fire
                // after a drag.
                if(isTouchPointInView(mContentView, (int) mRawStartX, (int) mRawStartY)){
                    if(isNeedUpdateViewPosition()){
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only gestures that began on the image can become drags; once one is intercepted,
                // the rest of its MOVE and UP events go to onTouchEvent.
                if(isTouchPointInView(mContentView, (int) mRawStartX, (int) mRawStartY)){
                    if(isNeedUpdateViewPosition()){
                        isDragContentView = true;
                        return  true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events that are not part of a drag of the image get the default FrameLayout handling.
        if(!isDragContentView){
            return super.onTouchEvent(event);
        }
        mRawX = event.getRawX();
        mRawY = event.getRawY();

        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                if(isDragContentView){
                    updateViewPosition(mContentView);
                }
                break;
            case MotionEvent.ACTION_UP:
                if(isDragContentView){
                    updateViewPosition(mContentView);
                }
                break;
        }

        return true;
    }

    /**
     * 判断点击的区域是否在View上
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        // Tests against the view's on-screen rectangle from getLocationOnScreen and its measured
        // size, edges included, so callers must pass raw screen coordinates.
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    /**
     * 根据偏移量，更新窗口位置
     */
    private void updateViewPosition(final View view) {
        // New margin = margin at press + raw movement since press, then clamped. For example, with
        // mStartX 750, a move from 800 to 1000 gives 950. In a 1080-wide layout with a 120 px
        // image the limit is 960, so a move to 1100 gives 1050, which is clamped to 960.
        float offsetX = mRawX - mRawStartX;
        float offsetY = mRawY - mRawStartY;
        int x = (int) (mStartX + offsetX);
        int y = (int) (mStartY + offsetY);
        if (x < 0) {
            x = 0;
        } else if (x > getMeasuredWidth() - view.getMeasuredWidth()) {
            x = getMeasuredWidth() - view.getMeasuredWidth();
        }
        if (y > getMeasuredHeight() - view.getMeasuredHeight()) {
           y = getMeasuredHeight() - view.getMeasuredHeight();
        } else if (y < 0) {
            y = 0;
        }
        new StringBuilder("updateViewPosition mRawX=").append(mRawX).append(" mRawY=").append(mRawY).append(" [x=")
                .append(x).append(", y=").append(y).append("]");
        Functions.logError();

        FrameLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        // Setting the changed LayoutParams again requests a new layout, so the image appears at
        // the new margins.
        view.setLayoutParams(layoutParams);
    }

    private OnFmFloatingViewClickListener mOnFmFloatingViewClickListener;

    public void setOnFmFloatingViewClickListener(OnFmFloatingViewClickListener onFmFloatingViewClickListener){
        mOnFmFloatingViewClickListener = onFmFloatingViewClickListener;
    }

    public interface OnFmFloatingViewClickListener{
        void onClick();
    }
}

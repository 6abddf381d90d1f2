/*
 * A round play/pause button view that draws an outline circle, a play or pause bitmap stretched
 * over the whole view, and a clockwise progress arc while running. setStatus sets two flags,
 * isNormal and isPause, and onDraw uses them to choose what to paint. setProgress stores a value
 * and posts a redraw. Styled attributes are read once at construction, before the paints are built
 * from them. When progress equals the total during a draw, the view marks itself paused, so later
 * draws show the play bitmap.
 */
package com.pelnotra.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

public class ButtonCircleProgressBar extends View{
    private Path mPath = new Path();

    public static final int NORMAL_STATUS = 0;
    public static final int START_STATUS = 1;
    public static final int PAUSE_STATUS = 2;

    private Paint mRingPaint;
    private Paint mCirclePaint;
    private Paint mBigPatient;
    private Paint mRectPaint;
    private Bitmap mPlayBt;
    private Bitmap mPauseBt;

    private float mStrokeWidth;
    private int mRingColor;
    private int mRectColor;
    private int mXCenter;
    private int mYCenter;
    private float mRingWidth;

    private int mProgress;
    private int mCircleColor;
    private int mTotalProgress;
    private float mRadius;

    private int mBigCircleColor;
    private boolean isPause = false;
    private boolean isNormal = true;

    /**
     * initAttrs must run before initVariable, because the paints take their colors and widths from
     * the fields it fills.
     */
    public ButtonCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ButtonCircleProgressBar, 0, 0);
        // Defaults apply only when an attribute is absent: radius 300 and stroke 20, in pixels as
        // getDimension returns them.
        mRadius = typeArray.getDimension(R.styleable.ButtonCircleProgressBar_btradius, 300);
        mStrokeWidth = typeArray.getDimension(R.styleable.ButtonCircleProgressBar_btstrokewidth, 20);
        mCircleColor = typeArray.getColor(R.styleable.ButtonCircleProgressBar_btcirclecolor, 0XFF0000FF);
        mRingColor = typeArray.getColor(R.styleable.ButtonCircleProgressBar_btringcolor, 0XFFFF0000);
        mTotalProgress = typeArray.getInt(R.styleable.ButtonCircleProgressBar_bttotalprogress, 100);
        mBigCircleColor = typeArray.getColor(R.styleable.ButtonCircleProgressBar_btbigcirclecolor, 0XFFFFFFFF);
        mRectColor = typeArray.getColor(R.styleable.ButtonCircleProgressBar_btrectcolor, 0XFFFFFFFF);
        typeArray.recycle();
        // The ring is two thirds of the stroke width, so a stroke of 20 gives a ring about 13.33
        // wide.
        mRingWidth = mStrokeWidth / 3 * 2;
        mPlayBt = BitmapFactory.decodeResource(getResources(), R.drawable.fm_bottom_play);
        mPauseBt = BitmapFactory.decodeResource(getResources(), R.drawable.fm_bottom_pause);
    }

    private void initVariable(){

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);

        mBigPatient = new Paint();
        mBigPatient.setColor(mBigCircleColor);
        mBigPatient.setAntiAlias(true);
        mBigPatient.setStyle(Paint.Style.STROKE);
        mBigPatient.setStrokeWidth(mStrokeWidth / 2);

        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setColor(mRectColor);
        mRectPaint.setStrokeWidth(mStrokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The centre is recomputed on every draw, so size changes are picked up.
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;

        // The outline sits half a stroke beyond mRadius (300 + 10 = 310 with defaults), whatever
        // the view size is.
        canvas.drawCircle(mXCenter, mYCenter, mRadius + mStrokeWidth / 2, mBigPatient);

        if (isNormal){
            mPath.reset();
            RectF rectPlay = new RectF(0, 0, getWidth(), getHeight());
            // A null source rect draws the whole bitmap, scaled to the view bounds.
            canvas.drawBitmap(mPlayBt, null, rectPlay, mCirclePaint);

        } else{
            if (!isPause) {
                RectF rectPickup = new RectF(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(mPauseBt, null, rectPickup, mCirclePaint);
                if (mProgress > 0) {
                    RectF rectF = new RectF();
                    // The oval is inset by half the ring width because the stroke is centred on
                    // the oval edge; this keeps the arc inside the view.
                    rectF.left = mRingWidth/2;
                    rectF.top = mRingWidth/2;
                    rectF.right = this.getWidth() - mRingWidth/2;
                    rectF.bottom = this.getHeight() - mRingWidth/2;
                    // The sweep starts at -90, which is twelve o'clock. For example, progress 25
                    // of 100 gives 0.25 × 360 = 90 degrees.
                    canvas.drawArc(rectF, -90, 360 * ((float) mProgress / (float) mTotalProgress), false, mRingPaint);
                    // This frame still shows the pause bitmap and the full ring; the flag changes
                    // only what the next redraw paints.
                    if(mProgress == mTotalProgress)
                        isPause = true;
                }
            }else{
                RectF rectPlay = new RectF(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(mPlayBt, null, rectPlay, mCirclePaint);
            }
        }
    }

    /**
     * postInvalidate lets this be called off the UI thread. The value is stored as given and is
     * not clamped.
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
        postInvalidate();
    }

    public void setmTotalProgress (int totalProgress) {
        // No redraw is requested here; the new total applies on the next draw.
        this.mTotalProgress = totalProgress;
    }

    /**
     * Values other than the three constants are ignored. START_STATUS posts no redraw itself, so
     * its effect appears on the next invalidation, such as from setProgress.
     */
    public void setStatus(int status) {
        switch (status) {
            case NORMAL_STATUS:
                isNormal = true;
                postInvalidate();
                break;
            case START_STATUS:
                isPause = false;
                isNormal = false;
                break;
            case PAUSE_STATUS:
                isPause = true;
                isNormal = false;
                postInvalidate();
                break;
        }
    }

    /**
     * Only the paint color changes here; no redraw is requested.
     */
    public void setRectColor(int color) {
        mRectColor = color;
        mRectPaint.setColor(mRectColor);
    }
}

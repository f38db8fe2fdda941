/*
 * Draws a circular progress ring: a full background track, and over it an arc that starts at the
 * top and sweeps clockwise in proportion to progress over max. While the rate is above zero, two
 * small dots mark the arc's start and end. The view keeps its own max and progress fields in place
 * of the base ProgressBar's, so the getters and setters are overridden and onDraw reads only these
 * fields. setProgress clamps the value, notifies the optional listener and then requests a redraw.
 * Colors and stroke widths come from XML attributes in the two-argument constructor, or from the
 * setters.
 */
package co.alrorex.comm.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import co.alrorex.uledai.R;

public class RoundProgressBar extends ProgressBar {
    // 设置监听，可以根据监听：
    // 1. 在主界面上实现是否显示文字。
    // 2. 根据百分比在表盘上显示圆点。
    public interface OnProgressChangeListener {
        /**
         *
         * @param max
         * @param progress
         * @param rateOfProgress progress / max : float
         */
        void onChange(int max, int progress, float rateOfProgress);
    }
    private OnProgressChangeListener mOnChangeListener;
    /**
     * Acts as the maximum: progress is clamped to it and divided by it. The default is 100.
     */
    private int mDuration = 100;
    private int mProgress = 0;
    private Paint mPaint = new Paint();
    private RectF mRectF = new RectF();

    private int mBackgroundColor = Color.LTGRAY;
    private int mPrimaryColor = Color.parseColor("#6DCAEC");
    private float mCircleWidth = 15;
    private float mArcWidth = 15;
    private int mRadius= dp2px(30);        // dp

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes fall back to light gray, the text_red2 color resource, and 15 for
        // each stroke width. getDimension returns pixels, so the default is 15 px.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        mBackgroundColor = ta.getColor(R.styleable.RoundProgressBar_circleColor, Color.LTGRAY);
        mPrimaryColor = ta.getColor(R.styleable.RoundProgressBar_arcColor, getResources().getColor(R.color.text_red2));
        mCircleWidth = ta.getDimension(R.styleable.RoundProgressBar_circleWidth, 15);
        mArcWidth = ta.getDimension(R.styleable.RoundProgressBar_arcWidth, 15);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener l) {
        mOnChangeListener = l;
    }

    @Override
    public void setMax(int max) {
        // A negative max is stored as 0.
        mDuration = max < 0 ? 0 : max;
    }

    @Override
    public int getMax() {
        return mDuration;
    }

    @Override
    public void setProgress(int progress) {
        // Values above the max are lowered to it. For example, setProgress(150) with max 100
        // stores 100 and reports a rate of 1.0.
        if (progress > mDuration) {
            progress = mDuration;
        }
        mProgress = progress;
        // The listener receives the clamped value, before invalidate() schedules the redraw.
        if (mOnChangeListener != null) {
            mOnChangeListener.onChange(mDuration, progress, getRateOfProgress());
        }
        invalidate();
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    public void setBackgroundColor(int color) {
        // This overrides View's method, so the color tints the ring's track and not the view
        // background. Nothing here invalidates, so the change appears on the next redraw.
        mBackgroundColor = color;
    }

    public void setPrimaryColor(int color) {
        mPrimaryColor = color;
    }

    public void setCircleWidth(float width) {
        mCircleWidth = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The radius is the smaller half-dimension minus half the arc stroke, which keeps the
        // stroke inside the view. For a 200x160 view: x=100, y=80, and with mArcWidth 15 the
        // radius is (int)(80-7.5)=72.
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        int radius;
        if (x < y) {
            radius = (int) (x - mArcWidth / 2f);
        } else {
            radius = (int) (y - mArcWidth / 2f);
        }

        // 1. 画出背景。
        mPaint.setColor(mBackgroundColor);
        mPaint.setDither(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);// 设置画笔为抗锯齿
        mPaint.setStrokeWidth(mCircleWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // The track's center line is drawn at radius - mCircleWidth/2. With radius 72 and width 15
        // that is 64.5, so the track's outer edge sits at the radius.
        canvas.drawCircle(x, y, radius - mCircleWidth / 2f, mPaint);

        // 2. 画出Arc之前把相关的风格改一下
        mPaint.setStrokeWidth(mArcWidth);
        mPaint.setColor(mPrimaryColor);
        // The arc's bounding box is inset by the same mCircleWidth/2, so the arc runs along the
        // track's center line.
        mRectF.top = y - radius + mCircleWidth / 2;
        mRectF.bottom = y + radius - mCircleWidth / 2;
        mRectF.left = x - radius + mCircleWidth / 2;
        mRectF.right = x + radius - mCircleWidth / 2;

        // 3. 画Arc，从顶部开始按进度顺时针画
        canvas.drawArc(mRectF, -90, 360 * getRateOfProgress(), false, mPaint);
        // 4. 画按钮
        if (getRateOfProgress() > 0) {
            // 画top处的圆
            mPaint.setStrokeWidth(mArcWidth / 2);
            // The start dot sits at the top of that circle. The end dot sits at angle 2π·rate
            // clockwise from the top: x + sin·r, y − cos·r. At rate 0.25 with r 64.5 it lands at
            // (x+64.5, y), the 3 o'clock point. A dot has radius mArcWidth/4 and stroke
            // mArcWidth/2, so it renders solid, 7.5 px in radius for width 15.
            canvas.drawCircle(x, y - radius + mCircleWidth / 2, mArcWidth / 4, mPaint);

            // 画Arc末端的圆
            canvas.drawCircle(
                    Double.valueOf(x + Math.sin(2 * Math.PI * getRateOfProgress()) * (radius - mCircleWidth / 2)).floatValue(),
                    Double.valueOf(y - Math.cos(2 * Math.PI * getRateOfProgress()) * (radius - mCircleWidth / 2)).floatValue(),
                    mArcWidth / 4,
                    mPaint);
        }
        canvas.save();
    }

    /**
     * This is float division of progress by max; for example 30/100 gives 0.3. The rate drives the
     * arc sweep (0.3 × 360 = 108°), the end-dot angle and the listener value.
     */
    private float getRateOfProgress() {
        return (float)mProgress / (float) mDuration;
    }

    /**
     * Converts dp to pixels using the display density and truncates to int. The mRadius
     * initializer uses it.
     */
    protected int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    protected int sp2px(int spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getResources().getDisplayMetrics());
    }
}

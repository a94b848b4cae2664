/*
 * A square ring gauge. setProgress and setMax clamp the state and invalidate the view. onDraw
 * paints a full grey track, then a green round-capped arc that starts at 12 o'clock and sweeps
 * progress/max of 360 degrees, then the integer percentage centered inside.
 */
package com.prirator.android.mt.teacher.view.circleProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 环形进度（阅读进度）：灰色底环上从12点方向顺时针画出已完成部分，中间显示百分比。
 * 进度取值0到max（默认100），超出按边界处理。
 */
public class DonutProgress extends View {

    private static final int COLOR_FINISHED = 0xFF4CBD71;
    private static final int COLOR_UNFINISHED = 0xFFE8E8E8;
    private static final int COLOR_TEXT = 0xFF4CBD71;

    private final Paint mFinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private int mProgress = 0;
    private int mMax = 100;
    /**
     * The 8dp stroke width is also used to inset the ring.
     */
    private final float mStrokeWidth;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mFinishedPaint.setColor(COLOR_FINISHED);
        mFinishedPaint.setStyle(Paint.Style.STROKE);
        mFinishedPaint.setStrokeWidth(mStrokeWidth);
        mFinishedPaint.setStrokeCap(Paint.Cap.ROUND);
        mUnfinishedPaint.setColor(COLOR_UNFINISHED);
        mUnfinishedPaint.setStyle(Paint.Style.STROKE);
        mUnfinishedPaint.setStrokeWidth(mStrokeWidth);
        mTextPaint.setColor(COLOR_TEXT);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Clamped into [0, max]: with max 100, 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        // Non-positive values are ignored, which keeps max above zero for the divisions in onDraw;
        // progress is then re-clamped against the new max.
        if (max > 0) {
            mMax = max;
            setProgress(mProgress);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 120dp, lets resolveSize apply the parent's spec, then uses the smaller side for
        // both dimensions so the view stays square.
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mStrokeWidth / 2f;
        // Inset by half the stroke width because a stroke is centered on its path.
        mRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(mRect, 0, 360, false, mUnfinishedPaint);
        float sweep = 360f * mProgress / mMax;
        if (sweep > 0) {
            // -90 degrees is 12 o'clock and a positive sweep runs clockwise; progress 30 of max
            // 120 sweeps 90 degrees, and zero progress draws no arc.
            canvas.drawArc(mRect, -90, sweep, false, mFinishedPaint);
        }
        // Integer division truncates, so 30 of 120 shows 25% and 1 of 3 shows 33%.
        String text = mProgress * 100 / mMax + "%";
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Shifting by half of ascent plus descent puts the text's vertical middle on the ring's
        // center.
        float baseline = mRect.centerY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, mRect.centerX(), baseline, mTextPaint);
    }
}

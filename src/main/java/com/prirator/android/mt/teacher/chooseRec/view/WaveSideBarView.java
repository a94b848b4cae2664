/*
 * Draws a vertical index of 26 letters plus "#" along the right edge and turns touches there into
 * letter choices. A touch that starts within one and a half bar widths of the right edge claims
 * the gesture from the parent, maps its Y to a letter slot and animates mRatio toward 1. Moves
 * update the slot and the wave position, and lifting or cancelling animates mRatio back to 0.
 * onDraw uses mRatio to size and fade a green bulge and a ball showing the chosen letter left of
 * the bar. The listener fires only when the chosen slot changes.
 */
package com.prirator.android.mt.teacher.chooseRec.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：竖排A-Z与#，手指按住或滑动时在触点左侧鼓起一个波浪并放大显示当前字母，
 * 字母变化时回调onLetterChange；松手后波浪收回。
 */
public class WaveSideBarView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int COLOR_TEXT = 0xFF969696;
    private static final int COLOR_WAVE = 0xFF4CBD71;

    private final Paint mLettersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();

    private final float mBarWidth;
    private final float mWaveRadius;
    private final float mBallRadius;

    /**
     * Index into LETTERS of the current letter, -1 while no touch is active.
     */
    private int mChoose = -1;
    /**
     * Last touch Y, which is the vertical centre of the wave and the ball.
     */
    private float mPointY;
    /** 波浪鼓起的程度 0-1 */
    private float mRatio = 0f;
    private ValueAnimator mRatioAnimator;

    private OnTouchLetterChangeListener mListener;

    public WaveSideBarView(Context context) {
        this(context, null);
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBarWidth = dp(24);
        mWaveRadius = dp(22);
        mBallRadius = dp(22);
        mLettersPaint.setColor(COLOR_TEXT);
        mLettersPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        mLettersPaint.setTextAlign(Paint.Align.CENTER);
        mWavePaint.setColor(COLOR_WAVE);
        mWavePaint.setStyle(Paint.Style.FILL);
        mBallTextPaint.setColor(Color.WHITE);
        mBallTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                getResources().getDisplayMetrics()));
        mBallTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    private float itemHeight() {
        // Each letter gets an equal share of the height inside the padding; 540 px with no padding
        // gives 20 px per letter.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 只响应索引条所在的右侧区域
                if (x < getWidth() - mBarWidth * 1.5f) {
                    return false;
                }
                if (getParent() != null) {
                    // Stops an enclosing scroll container from taking over the drag while a letter
                    // is being chosen.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mPointY = y;
                updateChoose(y);
                animateRatio(1f);
                return true;
            case MotionEvent.ACTION_MOVE:
                mPointY = y;
                updateChoose(y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                animateRatio(0f);
                // Resetting to -1 makes the next press report its letter even when it is the same
                // letter as before.
                mChoose = -1;
                return true;
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    private void updateChoose(float y) {
        // Example: with 20 px slots and no padding, y = 105 falls in slot 5, "F"; touches above or
        // below the bar clamp to "A" or "#".
        int index = (int) ((y - getPaddingTop()) / itemHeight());
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (index != mChoose) {
            mChoose = index;
            if (mListener != null) {
                mListener.onLetterChange(LETTERS[index]);
            }
        }
    }

    private void animateRatio(float to) {
        if (mRatioAnimator != null) {
            mRatioAnimator.cancel();
        }
        // Starting from the current mRatio lets a quick release reverse a half-finished opening
        // without a jump.
        mRatioAnimator = ValueAnimator.ofFloat(mRatio, to);
        mRatioAnimator.setDuration(200);
        mRatioAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRatio = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mRatioAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float barCenterX = getWidth() - mBarWidth / 2f;
        Paint.FontMetrics fm = mLettersPaint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent centres each glyph on its slot's
        // centre line.
        float textOffset = -(fm.ascent + fm.descent) / 2f;

        // 波浪：以触点为中心，从索引条左边缘向左鼓出的贝塞尔曲线
        if (mRatio > 0f) {
            // The wave spans three wave radii above and below the touch and bulges left by up to
            // two radii at mRatio 1; a 22 dp radius gives 66 dp each way and 44 dp out.
            float edge = getWidth() - mBarWidth;
            float bulge = mWaveRadius * 2f * mRatio;
            float halfHeight = mWaveRadius * 3f;
            mWavePath.reset();
            mWavePath.moveTo(getWidth(), mPointY - halfHeight);
            mWavePath.lineTo(edge, mPointY - halfHeight);
            mWavePath.cubicTo(edge, mPointY - halfHeight / 2f, edge - bulge, mPointY - halfHeight / 2f, edge - bulge, mPointY);
            mWavePath.cubicTo(edge - bulge, mPointY + halfHeight / 2f, edge, mPointY + halfHeight / 2f, edge, mPointY + halfHeight);
            mWavePath.lineTo(getWidth(), mPointY + halfHeight);
            mWavePath.close();
            // The wave fades with mRatio, while the ball below is drawn opaque and only its size
            // and letter alpha follow mRatio.
            mWavePaint.setAlpha((int) (255 * mRatio));
            canvas.drawPath(mWavePath, mWavePaint);

            // 放大显示的当前字母
            if (mChoose >= 0) {
                // The ball sits two ball radii past the wave's tip, scaled by mRatio, so it slides
                // out together with the bulge.
                float ballX = edge - bulge - mBallRadius * 2f * mRatio;
                mWavePaint.setAlpha(255);
                canvas.drawCircle(ballX, mPointY, mBallRadius * mRatio, mWavePaint);
                Paint.FontMetrics bfm = mBallTextPaint.getFontMetrics();
                mBallTextPaint.setAlpha((int) (255 * mRatio));
                canvas.drawText(LETTERS[mChoose], ballX, mPointY - (bfm.ascent + bfm.descent) / 2f, mBallTextPaint);
            }
        }

        for (int i = 0; i < LETTERS.length; i++) {
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2f;
            // The chosen letter turns white and bold only while the wave shows; every other letter
            // is reset to grey, since one Paint is shared by all letters.
            if (i == mChoose && mRatio > 0f) {
                mLettersPaint.setColor(Color.WHITE);
                mLettersPaint.setFakeBoldText(true);
            } else {
                mLettersPaint.setColor(COLOR_TEXT);
                mLettersPaint.setFakeBoldText(false);
            }
            canvas.drawText(LETTERS[i], barCenterX, centerY + textOffset, mLettersPaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }
}

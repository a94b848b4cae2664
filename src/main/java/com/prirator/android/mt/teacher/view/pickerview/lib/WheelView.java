package com.prirator.android.mt.teacher.view.pickerview.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.prirator.android.mt.teacher.view.pickerview.adapter.WheelAdapter;
import com.prirator.android.mt.teacher.view.pickerview.listener.OnItemSelectedListener;

/**
 * 滚轮选择控件：上下拖动或快速滑动切换数据项，松手后吸附到最近的一项，
 * 中间一行为选中项（文字加深，可带单位标签，如“年”）。可设置循环滚动。
 * 选中项变化并停稳后回调OnItemSelectedListener。
 */
public class WheelView extends View {

    /** 可见行数（奇数，中间一行为选中项） */
    private static final int VISIBLE_ITEMS = 7;

    private static final int COLOR_OUTER = 0xFFA8A8A8;
    private static final int COLOR_CENTER = 0xFF2A2A2A;
    private static final int COLOR_DIVIDER = 0xFFD5D5D5;

    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();

    private WheelAdapter mAdapter;
    private OnItemSelectedListener mListener;

    private boolean mCyclic = true;
    private String mLabel;

    /** 当前滚动位置（以项为单位，整数即某一项正好居中） */
    private float mPosition = 0;
    /** 上次回调时的选中项 */
    private int mLastSelected = -1;

    private float mItemHeight;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mSettleAnimator;
    private float mLastY;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private boolean mFlinging = false;
    private float mMovedDistance;
    private final int mTouchSlop;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        mOuterPaint.setColor(COLOR_OUTER);
        mOuterPaint.setTextSize(textSize);
        mOuterPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setColor(COLOR_CENTER);
        mCenterPaint.setTextSize(textSize * 1.1f);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setColor(COLOR_DIVIDER);
        mDividerPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        mItemHeight = textSize * 2.2f;

        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration vc = ViewConfiguration.get(context);
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mTouchSlop = vc.getScaledTouchSlop();
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        int count = getItemsCount();
        // 换数据时保留当前位置；非循环时夹到新数据范围内
        if (!mCyclic && count > 0) {
            mPosition = clamp(Math.round(mPosition), 0, count - 1);
        }
        mLastSelected = getCurrentItem();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int index) {
        stopMotion();
        int count = getItemsCount();
        if (count > 0) {
            index = clamp(index, 0, count - 1);
        } else if (index < 0) {
            index = 0;
        }
        mPosition = index;
        mLastSelected = index;
        invalidate();
    }

    /**
     * 当前居中（选中）项在数据中的下标
     */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count <= 0) {
            return 0;
        }
        int index = Math.round(mPosition);
        if (mCyclic) {
            return ((index % count) + count) % count;
        }
        return clamp(index, 0, count - 1);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private String getItemText(int index) {
        Object item = mAdapter.getItem(index);
        if (item == null) {
            return "";
        }
        if (item instanceof Integer) {
            return String.format("%02d", (Integer) item);
        }
        return item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (mItemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        if (contentHeight > 0) {
            mItemHeight = (float) contentHeight / VISIBLE_ITEMS;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float centerX = getWidth() / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centerY - mItemHeight / 2f;
        float bottom = centerY + mItemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, mDividerPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, mDividerPaint);
        if (count <= 0) {
            return;
        }
        int base = (int) Math.floor(mPosition);
        float fraction = mPosition - base;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = base + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float itemCenter = centerY + (i - fraction) * mItemHeight;
            float distance = Math.abs(itemCenter - centerY);
            if (distance > mItemHeight * (VISIBLE_ITEMS / 2f + 0.5f)) {
                continue;
            }
            String text = getItemText(index);
            boolean isCenter = distance < mItemHeight / 2f;
            Paint paint = isCenter ? mCenterPaint : mOuterPaint;
            // 离中心越远越透明、越小，模拟滚筒效果
            float ratio = 1f - Math.min(1f, distance / (mItemHeight * (VISIBLE_ITEMS / 2f + 0.5f)));
            int saved = canvas.save();
            canvas.scale(1f, 0.6f + 0.4f * ratio, centerX, itemCenter);
            paint.setAlpha((int) (255 * (0.35f + 0.65f * ratio)));
            paint.getTextBounds(text, 0, text.length(), mTextBounds);
            float baseline = itemCenter + mTextBounds.height() / 2f;
            canvas.drawText(text, centerX, baseline, paint);
            if (isCenter && mLabel != null && mLabel.length() > 0) {
                float textWidth = paint.measureText(text);
                Paint.Align align = mOuterPaint.getTextAlign();
                mOuterPaint.setTextAlign(Paint.Align.LEFT);
                mOuterPaint.setAlpha(255);
                mOuterPaint.setColor(COLOR_CENTER);
                canvas.drawText(mLabel, centerX + textWidth / 2f + mItemHeight * 0.15f, baseline, mOuterPaint);
                mOuterPaint.setColor(COLOR_OUTER);
                mOuterPaint.setTextAlign(align);
            }
            canvas.restoreToCount(saved);
        }
        mCenterPaint.setAlpha(255);
        mOuterPaint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() <= 0 || !isEnabled()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopMotion();
                mLastY = event.getY();
                mMovedDistance = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                mMovedDistance += Math.abs(dy);
                scrollByItems(-dy / mItemHeight);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFlingVelocity) {
                    fling(velocity);
                } else {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && mMovedDistance < mTouchSlop) {
                        tapToItem(event.getY());
                    }
                    settle();
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** 轻点上下方的某一行时，把该行滚到中间 */
    private void tapToItem(float y) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float offsetItems = (y - centerY) / mItemHeight;
        if (Math.abs(offsetItems) > 0.5f) {
            mPosition = Math.round(mPosition) + Math.round(offsetItems);
            if (!mCyclic) {
                mPosition = clamp(Math.round(mPosition), 0, getItemsCount() - 1);
            }
        }
    }

    private void scrollByItems(float items) {
        mPosition += items;
        if (!mCyclic) {
            float max = getItemsCount() - 1;
            mPosition = Math.max(-0.4f, Math.min(max + 0.4f, mPosition));
        }
        invalidate();
    }

    private void fling(float velocityY) {
        mFlinging = true;
        int start = (int) (mPosition * mItemHeight);
        int minY = Integer.MIN_VALUE / 2;
        int maxY = Integer.MAX_VALUE / 2;
        if (!mCyclic) {
            minY = 0;
            maxY = (int) ((getItemsCount() - 1) * mItemHeight);
        }
        mScroller.fling(0, start, 0, (int) -velocityY, 0, 0, minY, maxY);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mFlinging) {
            if (mScroller.computeScrollOffset()) {
                mPosition = mScroller.getCurrY() / mItemHeight;
                postInvalidateOnAnimation();
            } else {
                mFlinging = false;
                settle();
            }
        }
    }

    private void stopMotion() {
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        mFlinging = false;
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
            mSettleAnimator = null;
        }
    }

    /** 吸附到最近的一项，停稳后回调选中 */
    private void settle() {
        int count = getItemsCount();
        int target = Math.round(mPosition);
        if (!mCyclic && count > 0) {
            target = clamp(target, 0, count - 1);
        }
        if (Math.abs(target - mPosition) < 0.001f) {
            mPosition = target;
            invalidate();
            notifySelected();
            return;
        }
        mSettleAnimator = ValueAnimator.ofFloat(mPosition, target);
        mSettleAnimator.setDuration(200);
        mSettleAnimator.setInterpolator(new DecelerateInterpolator());
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        final int finalTarget = target;
        mSettleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    mPosition = finalTarget;
                    invalidate();
                    notifySelected();
                }
            }
        });
        mSettleAnimator.start();
    }

    private void notifySelected() {
        int selected = getCurrentItem();
        if (mCyclic && getItemsCount() > 0) {
            // 循环时把位置规整到一圈之内，避免数值无限增长
            mPosition = selected;
        }
        if (selected != mLastSelected) {
            mLastSelected = selected;
            if (mListener != null) {
                mListener.onItemSelected(selected);
            }
        }
    }
}

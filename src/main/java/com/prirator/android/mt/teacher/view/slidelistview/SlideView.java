/*
 * List row built as a horizontal LinearLayout: content sized to the row width, followed by a
 * holder of two 70 dp buttons that lies beyond the right edge. Touch events forwarded by
 * SlideListView scroll the whole row horizontally within the range 0 to the holder width,
 * revealing the buttons. On release, a Scroller animated through computeScroll snaps the row fully
 * open or closed. mIsMoveClick, close() and reset() let the list tell drags from taps, collapse an
 * open row, and clear recycled rows.
 */
package com.prirator.android.mt.teacher.view.slidelistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

/**
 * 可左滑的列表行：内容在左，右侧藏着两个操作按钮（left_holder、right_holder）。
 * 由SlideListView把触摸事件转给它；左滑超过按钮区一半松手则展开，否则收回。
 * 状态变化通过OnSlideListener通知（SLIDE_STATUS_ON表示已展开）。
 */
public class SlideView extends LinearLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    /**
     * START_SCROLL is reported on every press; OFF or ON is reported on release with the snap
     * target, before the snap animation ends.
     */
    public static final int SLIDE_STATUS_ON = 2;

    /**
     * Per-event ratio the horizontal motion must reach: dx 10 with dy 4 scrolls (10 is not below
     * 8), while dx 6 with dy 4 is ignored.
     */
    private static final int TAN = 2;

    private final LinearLayout mViewContent;
    private final LinearLayout mHolder;
    private final Scroller mScroller;
    private OnSlideListener mOnSlideListener;

    /**
     * Width of both buttons together in pixels, which is also the largest allowed scrollX.
     */
    private final int mHolderWidth;
    private final int mTouchSlop;

    /**
     * Coordinates of the previous event, used for per-event deltas; mDownX is the press origin
     * used for the slop test.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    private int mDownX = 0;
    private boolean mIsMoveClick = false;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        mTouchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
        // 70 dp per button, so the holder is 140 dp wide.
        int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                getResources().getDisplayMetrics());
        mHolderWidth = buttonWidth * 2;

        mViewContent = new LinearLayout(context);
        mViewContent.setOrientation(VERTICAL);
        addView(mViewContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mHolder = new LinearLayout(context);
        mHolder.setOrientation(HORIZONTAL);
        mHolder.addView(createButton(context, R.id.left_holder, R.string.vw_slide_left_action, 0xFFC7C7CC),
                new LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        mHolder.addView(createButton(context, R.id.right_holder, R.string.vw_slide_right_action, 0xFFFF3B30),
                new LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mHolder, new LayoutParams(mHolderWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The id lets callers find each button with findViewById; its label is white 16 sp text
     * centred in a coloured box.
     */
    private View createButton(Context context, int id, int textRes, int color) {
        LinearLayout button = new LinearLayout(context);
        button.setId(id);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(color);
        TextView tv = new TextView(context);
        tv.setText(textRes);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.addView(tv);
        return button;
    }

    /**
     * 行内容视图
     */
    public void setContentView(View view) {
        // Replaces any earlier content, so the row holds one content view.
        mViewContent.removeAllViews();
        mViewContent.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 内容占满行宽，按钮区在行宽之外，靠左滑露出
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: for a 1080 px row with a 280 px holder, the children are laid out in exactly
        // 1360 px, but 1080 px is reported so the buttons sit past the visible edge.
        mViewContent.getLayoutParams().width = width;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width + mHolderWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        setMeasuredDimension(width, getMeasuredHeight());
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * 平滑收起
     */
    public void shrink() {
        // Does nothing on a row that is already closed.
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /**
     * 立即复位（列表行复用时调用）
     */
    public void reset() {
        // Stops a running snap so a reused row does not keep scrolling after being reset.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        scrollTo(0, 0);
        mIsMoveClick = false;
    }

    /**
     * 若已展开则收起并返回false（本次点击只用来收起），未展开返回true
     */
    public boolean close() {
        // An open row returns false and starts collapsing, so the caller can treat the tap as a
        // close only.
        if (getScrollX() != 0) {
            shrink();
            return false;
        }
        return true;
    }

    /**
     * 最近一次触摸是否是滑动（滑动后抬手不算点击）
     */
    public boolean ismIsMoveClick() {
        // True once the finger strayed beyond the touch slop during the current gesture; reset on
        // the next press or by reset().
        return mIsMoveClick;
    }

    /**
     * 由SlideListView转来的触摸事件
     */
    public void onRequireTouchEvent(MotionEvent event) {
        // Coordinates are already relative to this row because SlideListView offsets them before
        // forwarding.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press during a snap stops it where it is, so the drag continues from the
                // current scroll.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownX = x;
                mIsMoveClick = false;
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // mLastX and mLastY are stored at the end of every event including the press, so
                // the first move measures from the press point.
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                if (Math.abs(x - mDownX) > mTouchSlop) {
                    mIsMoveClick = true;
                }
                if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
                    break;
                }
                // Moving the finger left makes deltaX negative, which raises scrollX and reveals
                // the buttons; the result is clamped to the range 0 to mHolderWidth.
                int newScrollX = scrollX - deltaX;
                if (newScrollX < 0) {
                    newScrollX = 0;
                } else if (newScrollX > mHolderWidth) {
                    newScrollX = mHolderWidth;
                }
                scrollTo(newScrollX, 0);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int newScrollX = 0;
                // Example with a 280 px holder: scrollX 150 gives 150 - 140 > 0, so the row opens
                // to 280, while scrollX 140 closes it.
                if (scrollX - mHolderWidth * 0.5 > 0) {
                    newScrollX = mHolderWidth;
                }
                smoothScrollTo(newScrollX);
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, newScrollX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
                }
                break;
            }
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        // Duration is 3 ms per pixel, so a 140 px snap takes 420 ms, and a zero delta ends at
        // once.
        mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current position and requests another frame until the
        // scroll finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    public interface OnSlideListener {
        /**
         * @param view   滑动的行
         * @param status SLIDE_STATUS_OFF、SLIDE_STATUS_START_SCROLL或SLIDE_STATUS_ON
         */
        void onSlide(View view, int status);
    }
}

/*
 * Shows body text with a toggle line below it, folding text longer than MAX_LINES behind that
 * toggle. setData either applies a cached line count at once or, when given 0, lays the text out
 * without a limit, reads the line count in a one-time pre-draw callback, reports it through
 * onGetTextLines and then applies the folded or expanded state. Toggle clicks flip mIsExpand,
 * reapply the state and notify the listener. The listener has to be set before that first draw for
 * the measured count to reach it, and the expanded state persists only if the caller passes it
 * back to setData.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

/**
 * 动态正文：超过MAX_LINES行时先折叠显示，下方“全文”展开、“收起”折叠。
 * 第一次显示时测量出的总行数通过onGetTextLines交给使用者缓存，之后再传回setData即可不必重新测量；
 * 收起时回调onShrinkUp(本视图tag中的位置)，方便列表滚回该条。
 */
public class DynamicShowTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_LINES = 6;

    private TextView mContentTv;
    private TextView mToggleTv;

    /**
     * Stored only so getType can return it.
     */
    private int mType;
    /**
     * Total line count with no limit; 0 means not yet measured.
     */
    private int mLines;
    private boolean mIsExpand;

    private OnStateChangeListener mListener;

    public DynamicShowTextView(Context context) {
        super(context);
        init(context);
    }

    public DynamicShowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicShowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mContentTv = new TextView(context);
        mContentTv.setTextColor(0xFF333333);
        mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mContentTv.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()), 1f);
        addView(mContentTv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mToggleTv = new TextView(context);
        mToggleTv.setTextColor(0xFF4CBD71);
        mToggleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mToggleTv.setPadding(0, pad, pad * 4, pad);
        mToggleTv.setOnClickListener(this);
        // Stays hidden until the line count is known, so short text never shows a toggle.
        mToggleTv.setVisibility(GONE);
        addView(mToggleTv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param type     动态类型
     * @param content  正文
     * @param lines    已缓存的总行数，0表示还未测量
     * @param isExpand 是否展开
     */
    public void setData(int type, String content, int lines, boolean isExpand) {
        mType = type;
        mLines = lines;
        mIsExpand = isExpand;
        mContentTv.setText(content);
        // With a cached count the state is applied at once, without waiting for a layout pass.
        if (mLines > 0) {
            applyState();
        } else {
            // 先不限行数排版，排好后取得总行数
            mContentTv.setMaxLines(Integer.MAX_VALUE);
            mToggleTv.setVisibility(GONE);
            // The listener runs after layout and before drawing, when getLineCount reflects the
            // full unlimited text.
            mContentTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so it fires only once for this setData call.
                    mContentTv.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Held at 1 or more so empty text doesn't leave mLines at 0, which would read
                    // as unmeasured.
                    mLines = Math.max(1, mContentTv.getLineCount());
                    if (mListener != null) {
                        mListener.onGetTextLines(mLines);
                    }
                    applyState();
                    // Returning false cancels this draw, so the unfolded text is never shown for a
                    // frame before the fold applies.
                    return false;
                }
            });
        }
    }

    public int getType() {
        return mType;
    }

    private void applyState() {
        // Example with MAX_LINES 6: 4 lines show in full with no toggle; 10 lines collapsed show 6
        // lines with the full-text label, and expanded show all 10 with the shrink label.
        if (mLines <= MAX_LINES) {
            mContentTv.setMaxLines(Integer.MAX_VALUE);
            mToggleTv.setVisibility(GONE);
        } else if (mIsExpand) {
            mContentTv.setMaxLines(Integer.MAX_VALUE);
            mToggleTv.setVisibility(VISIBLE);
            mToggleTv.setText(R.string.vw_text_shrink);
        } else {
            mContentTv.setMaxLines(MAX_LINES);
            mToggleTv.setVisibility(VISIBLE);
            mToggleTv.setText(R.string.vw_text_full);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mIsExpand = !mIsExpand;
        applyState();
        if (mListener != null) {
            mListener.onStateChange(mIsExpand);
            // onShrinkUp fires only on collapse, and only when the caller stored an Integer
            // position in the tag.
            if (!mIsExpand && getTag() instanceof Integer) {
                mListener.onShrinkUp((Integer) getTag());
            }
        }
    }

    public interface OnStateChangeListener {
        /** 测得正文总行数 */
        void onGetTextLines(int lines);

        /** 展开/收起状态变化 */
        void onStateChange(boolean isExpand);

        /** 收起正文，position为本视图tag中记录的列表位置 */
        void onShrinkUp(int position);
    }
}

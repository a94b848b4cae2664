/*
 * Shows a toggle-style button under a reply that labels itself set-excellent or cancel-excellent
 * from the state given to setExcellent. A tap reports the stored state and reply id to the
 * listener. The view never flips its own state, so its label changes only when the caller calls
 * setExcellent again.
 */
package com.prirator.android.mt.teacher.view.excelentwork;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

/**
 * 作业回复下方的“设为优秀/取消优秀”按钮；点击把点击前的状态和回复id交给监听者，
 * 由其向服务器提交并在成功后刷新。
 */
public class DealExcellentView extends TextView implements View.OnClickListener {

    private boolean mIsExcellent;
    private String mAnswerId;
    private OnDealClickListener mListener;

    public DealExcellentView(Context context) {
        super(context);
        init();
    }

    public DealExcellentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DealExcellentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFF9A2E);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, pad, pad / 2);
        setText(R.string.vw_set_excellent);
        setOnClickListener(this);
    }

    /**
     * Stores the state, id and listener together and sets the label; call it again after a
     * successful change to update the label.
     */
    public void setExcellent(boolean isExcellent, String answerId, OnDealClickListener listener) {
        mIsExcellent = isExcellent;
        mAnswerId = answerId;
        mListener = listener;
        setText(isExcellent ? R.string.vw_cancel_excellent : R.string.vw_set_excellent);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Sends the state as it was before the tap, since nothing here changes mIsExcellent.
            mListener.onClick(mIsExcellent, mAnswerId);
        }
    }

    public interface OnDealClickListener {
        /**
         * @param isExcellentBeforeClick 点击前是否为优秀
         * @param answerId               回复id
         */
        void onClick(boolean isExcellentBeforeClick, String answerId);
    }
}

package com.prirator.android.mt.teacher.view.loadview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

/**
 * 整页状态视图：加载中（进度圈+文字）、出错（文字+点击重试，点击回调doRefresh）、
 * 无数据（文字），setGone隐藏整个视图把位置让给内容。
 */
public class SFLoadingView extends LinearLayout implements View.OnClickListener {

    private ProgressBar mProgressBar;
    private TextView mMsgTv;
    private TextView mRetryTv;

    private LoadingRefreshListener mRefreshListener;

    /** 当前是否处于出错状态（只有出错时点击才重试） */
    private boolean mIsError = false;

    public SFLoadingView(Context context) {
        super(context);
        init(context);
    }

    public SFLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SFLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        int size = dp(36);
        LayoutParams pbLp = new LayoutParams(size, size);
        pbLp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mProgressBar, pbLp);

        mMsgTv = new TextView(context);
        mMsgTv.setTextColor(0xFF999999);
        mMsgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMsgTv.setGravity(Gravity.CENTER);
        mMsgTv.setPadding(dp(20), dp(8), dp(20), dp(4));
        addView(mMsgTv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mRetryTv = new TextView(context);
        mRetryTv.setTextColor(0xFF4CBD71);
        mRetryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRetryTv.setGravity(Gravity.CENTER);
        mRetryTv.setPadding(dp(20), dp(4), dp(20), dp(8));
        mRetryTv.setText(R.string.vw_click_retry);
        addView(mRetryTv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnClickListener(this);
        setGone();
    }

    public void setRefreshListener(LoadingRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void showLoading(int msgResId) {
        showLoading(getContext().getString(msgResId));
    }

    public void showLoading(String msg) {
        mIsError = false;
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        mMsgTv.setText(msg);
        mRetryTv.setVisibility(GONE);
    }

    public void showErr(int msgResId) {
        showErr(getContext().getString(msgResId));
    }

    public void showErr(String msg) {
        mIsError = true;
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mMsgTv.setText(msg);
        mRetryTv.setVisibility(VISIBLE);
    }

    public void showEmpty(int msgResId) {
        mIsError = false;
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mMsgTv.setText(msgResId);
        mRetryTv.setVisibility(GONE);
    }

    public void setGone() {
        mIsError = false;
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (mIsError && mRefreshListener != null) {
            mRefreshListener.doRefresh();
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * 出错状态下点击重试的回调
     */
    public interface LoadingRefreshListener {
        void doRefresh();
    }
}

package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.view.loadview.LoopTextView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

/**
 * 列表底部的加载更多视图（cube-sdk LoadMoreContainer用）：加载时显示动画与循环文字；
 * 加载结束后若没有更多数据，显示setNoMoreHistoryTxt设置的文字，否则隐藏。
 */
public class CustomPtrFooter extends RelativeLayout implements LoadMoreUIHandler {

    private ImageView mRunBirdIv;

    private LoopTextView mRefreshTv;

    private AnimationDrawable mAnimationDrawable;

    private String mNoMoreHistoryTxt = "";

    private boolean mIsLoading = false;

    public CustomPtrFooter(Context context) {
        super(context);
        setView(context);
    }

    public CustomPtrFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setView(context);
    }

    public CustomPtrFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setView(context);
    }

    private void setView(Context context) {
        // 与下拉刷新头使用同一布局，保持上下一致的样式
        View footer = LayoutInflater.from(context).inflate(R.layout.common_header_refresh, this);
        mRefreshTv = (LoopTextView) footer.findViewById(R.id.refresh_tv);
        mRunBirdIv = (ImageView) footer.findViewById(R.id.run_bird_iv);
        Drawable bg = mRunBirdIv.getBackground();
        if (bg instanceof AnimationDrawable) {
            mAnimationDrawable = (AnimationDrawable) bg;
        }
        mRefreshTv.runText(context.getResources().getStringArray(R.array.try_loading));
    }

    /**
     * 没有更多数据时显示的文字
     */
    public void setNoMoreHistoryTxt(String noMoreHistoryTxt) {
        mNoMoreHistoryTxt = noMoreHistoryTxt == null ? "" : noMoreHistoryTxt;
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        setVisibility(VISIBLE);
        mRunBirdIv.setVisibility(VISIBLE);
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
        mRefreshTv.setText(R.string.try_loading);
        mRefreshTv.runText(getResources().getStringArray(R.array.try_loading));
        mRefreshTv.beginRun();
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        mIsLoading = false;
        mRefreshTv.stopRun();
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        if (hasMore) {
            setVisibility(GONE);
        } else {
            // 已到底：隐藏动画，固定显示“没有更多”文字。
            // LoopTextView停止后可能还有一个已投递的切换，延后设置文字避免被覆盖
            setVisibility(VISIBLE);
            mRunBirdIv.setVisibility(GONE);
            mRefreshTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsLoading) {
                        mRefreshTv.setText(mNoMoreHistoryTxt);
                    }
                }
            }, 400);
        }
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        setVisibility(VISIBLE);
    }
}

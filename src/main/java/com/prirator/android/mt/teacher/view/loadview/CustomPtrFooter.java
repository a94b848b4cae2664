/*
 * Load-more footer that a LoadMoreContainer drives through onLoading, onLoadFinish and
 * onWaitToLoadMore, showing an animated image with cycling text while loading. mIsLoading makes
 * start and finish idempotent: repeated onLoading calls do not restart the animation, and
 * onLoadFinish does nothing unless a load is running. The owner calls noMore to show a final
 * message.
 */
package com.prirator.android.mt.teacher.view.loadview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirator.android.mt.teacher.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

public class CustomPtrFooter extends RelativeLayout implements LoadMoreUIHandler {

  private ImageView mRunBirdIv;

  private LoopTextView mRefreshTv;

  private AnimationDrawable mAnimationDrawable;

  /**
   * Set in onLoading and cleared in onLoadFinish; it guards both against repeats.
   */
  private boolean mIsLoading = false;

  private Context mContext;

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
    mContext = context;
    // Reuses the refresh header layout, which supplies the refresh_tv and run_bird_iv ids.
    View header = LayoutInflater.from(context).inflate(R.layout.common_header_refresh, this);
    mRefreshTv = (LoopTextView) header.findViewById(R.id.refresh_tv);
    mRunBirdIv = (ImageView) header.findViewById(R.id.run_bird_iv);
    mAnimationDrawable = (AnimationDrawable) mRunBirdIv.getBackground();
    mRefreshTv.runText(context.getResources().getStringArray(R.array.try_loading));
  }

  @Override
  public void onLoading(LoadMoreContainer container) {
    if (!mIsLoading) {
      mIsLoading = true;
      setVisibility(VISIBLE);
      mRunBirdIv.setVisibility(VISIBLE);
      mAnimationDrawable.start();
      mRefreshTv.setText(R.string.try_loading);
      // The array is reloaded before each run; beginRun then shows the entry at the current index
      // straight away.
      mRefreshTv.runText(mContext.getResources().getStringArray(R.array.try_loading));
      mRefreshTv.beginRun();
    }
  }

  @Override
  public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
    if (mIsLoading) {
      mRefreshTv.stopRun();
      mAnimationDrawable.stop();
      // The image's visibility is left as is here; the next onLoading sets it VISIBLE again.
      setVisibility(GONE);
      mIsLoading = false;
    }
  }

  @Override
  public void onWaitToLoadMore(LoadMoreContainer loadMoreContainer) {
    // Shows the footer while the container waits to load more.
    setVisibility(VISIBLE);
  }

  public void noMore(int id) {
    setVisibility(VISIBLE);
    mRefreshTv.stopRun();
    mRunBirdIv.setVisibility(GONE);
    // The note is set 400 ms later, the same interval LoopTextView waits between texts.
    mRefreshTv.postDelayed(new Runnable() {
      @Override
      public void run() {
        mRefreshTv.setText(id);
      }
    }, 400);
  }
}

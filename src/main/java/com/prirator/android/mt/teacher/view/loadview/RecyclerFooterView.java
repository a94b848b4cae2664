/*
 * Footer view for a list that shows an animated image and cycling text while more items load.
 * mIsLoading guards startAnim and loadComplete, so repeated calls do nothing. noMore replaces the
 * cycling text with a fixed message.
 */
package com.prirator.android.mt.teacher.view.loadview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirator.android.mt.teacher.R;

public class RecyclerFooterView extends RelativeLayout {

  private ImageView mRunBirdIv;

  private LoopTextView mRefreshTv;

  private AnimationDrawable mAnimationDrawable;

  private boolean mIsLoading = false;

  public RecyclerFooterView(Context context) {
    super(context);
    setView(context);
  }

  private void setView(Context context) {
    // Uses the refresh header layout, which provides refresh_tv and run_bird_iv.
    View header = LayoutInflater.from(context).inflate(R.layout.common_header_refresh, this);
    mRefreshTv = (LoopTextView) header.findViewById(R.id.refresh_tv);
    mRunBirdIv = (ImageView) header.findViewById(R.id.run_bird_iv);
    mAnimationDrawable = (AnimationDrawable) mRunBirdIv.getBackground();
    mRefreshTv.runText(context.getResources().getStringArray(R.array.try_loading));
  }

  public void startAnim() {
    if (!mIsLoading) {
      mIsLoading = true;
      setVisibility(VISIBLE);
      mAnimationDrawable.start();
      mRefreshTv.beginRun();
      mRunBirdIv.setVisibility(VISIBLE);

    }

  }

  public void loadComplete() {
    if (mIsLoading) {
      mRefreshTv.stopRun();
      // Hides the whole footer with GONE; the text cycling ends at its next tick.
      setVisibility(GONE);
      mIsLoading = false;
    }
  }

  /**
   * Visibility and mIsLoading are left unchanged, so the message shows only if the footer is
   * already visible. stopRun comes first so the cycling text does not replace the message.
   */
  public void noMore(final int id) {
    mRefreshTv.stopRun();
    mRunBirdIv.setVisibility(GONE);
    mRefreshTv.setText(id);
  }
}

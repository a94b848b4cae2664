/*
 * Pull-to-refresh header driven by a PtrFrameLayout through its PtrUIHandler callbacks. During the
 * drag, the text switches between a pull prompt and a release prompt. An animated image runs from
 * onUIRefreshPrepare until onUIRefreshComplete, and the text cycles from onUIRefreshBegin until
 * the same point. mIsRefreshing is set in prepare and cleared in onUIReset, and it stops the
 * position callback from restoring the pull prompt while a refresh is under way.
 */
package com.prirator.android.mt.teacher.view.loadview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prirator.android.mt.teacher.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class CustomPtrHeader extends FrameLayout implements PtrUIHandler {

  private ImageView mRunBirdIv;

  private LoopTextView mRefreshTv;

  private AnimationDrawable mAnimationDrawable;

  /**
   * True from onUIRefreshPrepare until onUIReset.
   */
  private boolean mIsRefreshing = false;

  /**
   * @param context   context
   * @param attrs     attrs
   */
  public CustomPtrHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
    setView(context);
  }

  /**
   * @param context   context
   */
  public CustomPtrHeader(Context context) {
    super(context);
    setView(context);
  }

  /**
   * @param context   context
   */
  private void setView(Context context) {
    View header = LayoutInflater.from(context).inflate(R.layout.common_header_refresh, this);
    mRefreshTv = (LoopTextView) header.findViewById(R.id.refresh_tv);
    mRunBirdIv = (ImageView) header.findViewById(R.id.run_bird_iv);

    mAnimationDrawable = (AnimationDrawable) mRunBirdIv.getBackground();

    mRefreshTv.runText(context.getResources().getStringArray(R.array.try_refreshing));
  }

  @Override
  public void onUIReset(PtrFrameLayout ptrFrameLayout) {
    // Clears the flag and restores the pull prompt for the next drag.
    mIsRefreshing = false;
    mRefreshTv.setText(R.string.drag_down_refresh);

  }

  @Override
  public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
    mIsRefreshing = true;
    // The image animates from here on; the text starts cycling only in onUIRefreshBegin.
    mAnimationDrawable.start();
  }

  @Override
  public void onUIRefreshBegin(PtrFrameLayout frame) {
    Log.d(getClass().getSimpleName(), "onUIRefreshBegin");
    mRefreshTv.beginRun();
  }

  /**
   * @param frame            PtrFrameLayout
   */
  @Override
  public void onUIRefreshComplete(PtrFrameLayout frame) {
    // After stopping, the text keeps the last entry it showed until onUIReset restores the prompt.
    mRefreshTv.stopRun();
    mAnimationDrawable.stop();
  }

  /**
   * @param frame           PtrFrameLayout
   * @param isUnderTouch    isUnderTouch
   * @param status          status
   * @param ptrIndicator    PtrIndicator
   */
  @Override
  public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
    // Example: a percent of 1.3 shows the release prompt; 0.8 shows the pull prompt unless a
    // refresh is running, in which case the text is left to the cycling.
    if (ptrIndicator.getCurrentPercent() >= 1.2) {
      mRefreshTv.setText(R.string.release_refresh);
    } else if (!mIsRefreshing) {
      mRefreshTv.setText(R.string.drag_down_refresh);
    }
  }
}

/*
 * Scroll listener that asks a subclass for the next page when the list comes to rest with its last
 * item fully shown, and that pauses or resumes an image loader by scroll state. onScrolled stores
 * the direction of each scroll step in isScrollUp. On the next idle state, onScrollStateChanged
 * reads that flag, and if checkCanLoadMore agrees it bumps the page counter and calls onLoadMore.
 * onStop runs on every idle state and on every zero-distance scroll report.
 */
package com.prirator.android.mt.teacher.view.loadmore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

  public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

  private int previousTotal = 0;

  /**
   * Page number passed to onLoadMore. It starts at 1, so the first load-more request asks for page
   * 2, and nothing here resets it.
   */
  private int currentPage = 1;

  private LinearLayoutManager mLinearLayoutManager;

  /**
   * True when the latest onScrolled step moved toward later items or not at all, and was mainly
   * vertical (dy >= 0 and |dx| <= |dy|). Only then does an idle state run the load-more check.
   */
  private boolean isScrollUp = true;

  int visibleItemCount, totalItemCount, lastCompletelyVisiableItemPosition;

  private ImageLoader imageLoader;

  /**
   * When true, image loading is paused while the user drags (pauseOnScroll) or while the list
   * flings (pauseOnFling); when false, it is resumed in that state.
   */
  private final boolean pauseOnScroll;
  private final boolean pauseOnFling;


  public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager,
                                         ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
    this.mLinearLayoutManager = linearLayoutManager;
    this.imageLoader = imageLoader;
    this.pauseOnScroll = pauseOnScroll;
    this.pauseOnFling = pauseOnFling;
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    Log.d("test", "newState=" + newState);
    // Example: with 20 items and the last fully visible position at 19, 19 >= 20 - 1 holds, so the
    // page goes to 2 and onLoadMore(2) runs. An empty list fails because visibleItemCount is 0.
    if (isScrollUp) {
      switch (newState) {
        case RecyclerView.SCROLL_STATE_IDLE:
          visibleItemCount = recyclerView.getChildCount();
          totalItemCount = mLinearLayoutManager.getItemCount();
          lastCompletelyVisiableItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
          if (visibleItemCount > 0 && lastCompletelyVisiableItemPosition >= (totalItemCount - 1) && checkCanLoadMore()) {
            // The counter rises before the callback runs, whatever the load's outcome, so
            // checkCanLoadMore is the only guard against duplicate requests.
            currentPage++;
            onLoadMore(currentPage);
          }
          break;
        case RecyclerView.SCROLL_STATE_DRAGGING:
          break;
        case RecyclerView.SCROLL_STATE_SETTLING:
          break;
      }
    }
    // This runs whatever the scroll direction; a null loader skips it.
    if (imageLoader != null) {
      switch (newState) {
        case RecyclerView.SCROLL_STATE_IDLE:
          imageLoader.resume();
          // onStop fires on every idle state and also from onScrolled, so a subclass may see it
          // more than once per gesture.
          onStop();
          break;
        case RecyclerView.SCROLL_STATE_SETTLING:
          if (pauseOnFling) {
            imageLoader.pause();
          } else {
            imageLoader.resume();
          }
          break;
        case RecyclerView.SCROLL_STATE_DRAGGING:
          if (pauseOnScroll) {
            imageLoader.pause();
          } else {
            imageLoader.resume();
          }
          break;
      }
    }
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    Log.d("test", "dx=" + dx + ", dy=" + dy);
    // A report of no movement on either axis is treated as a stop.
    if (dx == 0 && dy == 0) {
      onStop();
    }
    // Backward or mainly horizontal steps clear the flag, so an idle state after them triggers no
    // load.
    if (dy >= 0 && Math.abs(dx) <= Math.abs(dy)) {
      isScrollUp = true;
    } else {
      isScrollUp = false;
    }
  }

  public abstract void onLoadMore(int currentPage);

  public abstract boolean checkCanLoadMore();

  public abstract void onStop();
}

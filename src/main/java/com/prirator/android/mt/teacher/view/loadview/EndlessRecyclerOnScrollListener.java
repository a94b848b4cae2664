/*
 * Scroll listener that asks a subclass for the next page when the list goes idle after a forward
 * or still scroll with its last item fully visible. onScrolled keeps the direction flag. On idle,
 * onScrollStateChanged checks the position, and if checkCanLoadMore agrees it increments the page
 * and calls onLoadMore.
 */
package com.prirator.android.mt.teacher.view.loadview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

  public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

  private int previousTotal = 0;

  /**
   * Starts at 1, so the first request is for page 2; nothing here resets it.
   */
  private int currentPage = 1;

  private LinearLayoutManager mLinearLayoutManager;

  /**
   * Updated on every onScrolled call: for example, dx=3, dy=10 sets it true, and dy=-5 sets it
   * false.
   */
  private boolean isScrollUp = true;

  int visibleItemCount, totalItemCount, lastCompletelyVisiableItemPosition;

  public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
    this.mLinearLayoutManager = linearLayoutManager;
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    Log.d("test", "newState=" + newState);
    if (isScrollUp) {
      switch (newState) {
        case RecyclerView.SCROLL_STATE_IDLE:
          visibleItemCount = recyclerView.getChildCount();
          totalItemCount = mLinearLayoutManager.getItemCount();
          lastCompletelyVisiableItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
          // Example: 15 items with position 14 fully visible passes; an empty list fails on
          // visibleItemCount > 0.
          if (visibleItemCount > 0 && lastCompletelyVisiableItemPosition >= (totalItemCount - 1) && checkCanLoadMore()) {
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
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    Log.d("test", "dx=" + dx + ", dy=" + dy);
    if (dy >= 0 && Math.abs(dx) <= Math.abs(dy)) {
      isScrollUp = true;
    } else {
      isScrollUp = false;
    }
  }

  public abstract void onLoadMore(int currentPage);

  public abstract boolean checkCanLoadMore();
}

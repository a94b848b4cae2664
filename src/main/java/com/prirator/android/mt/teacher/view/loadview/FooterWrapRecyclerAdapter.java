/*
 * Adapter that wraps another adapter and places footer views after its items. Positions below the
 * inner item count map straight to the inner adapter, and later positions map to footers by index.
 * View types are moved into separate negative ranges so onCreateViewHolder can tell them apart:
 * footers take FOOTERS_START plus their index, and inner types are shifted by an offset kept for
 * each adapter class. An observer forwards the inner adapter's change events with the same
 * positions, which stay valid because footers come after all items.
 */
package com.prirator.android.mt.teacher.view.loadview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FooterWrapRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<View> mFooterViews = new ArrayList<>();

  private static final int HEADERS_START = Integer.MIN_VALUE;

  /**
   * Footer types run from FOOTERS_START to FOOTERS_START + 9 before reaching ITEMS_START.
   */
  private static final int FOOTERS_START = Integer.MIN_VALUE + 10;

  private static final int ITEMS_START = Integer.MIN_VALUE + 20;

  /**
   * Each adapter class gets a band of 100 types, so inner view types from 0 to 99 stay inside
   * their class's band.
   */
  private static final int ADAPTER_MAX_TYPES = 100;

  /**
   * Offsets are keyed by class, so two instances of the same class share one offset.
   */
  private Map<Class, Integer> mItemTypesOffset = new HashMap<>();

  private RecyclerView.Adapter mAdapter;

  private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {

    @Override
    public void onChanged() {
      super.onChanged();
      notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
      super.onItemRangeChanged(positionStart, itemCount);
      notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
      notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      super.onItemRangeInserted(positionStart, itemCount);
      notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      super.onItemRangeRemoved(positionStart, itemCount);
      notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
      super.onItemRangeMoved(fromPosition, toPosition, itemCount);
      // A move is reported as a change over the whole span. Example: moving 1 item from 2 to 6
      // marks positions 2 through 6 (5 items) as changed.
      notifyItemRangeChanged(Math.min(fromPosition, toPosition),
          Math.abs(fromPosition - toPosition) + itemCount);
    }
  };

  /**
   * Swaps the inner adapter and reports the old items removed and the new ones inserted at
   * position 0; footers stay after them. The new adapter must not be null.
   */
  public void setAdapter(RecyclerView.Adapter adapter) {
    if (mAdapter != null && mAdapter.getItemCount() > 0) {
      notifyItemRangeRemoved(0, mAdapter.getItemCount());
    }
    setDataAdapter(adapter);
    notifyItemRangeInserted(0, mAdapter.getItemCount());
  }

  public FooterWrapRecyclerAdapter(RecyclerView.Adapter adapter) {
    setDataAdapter(adapter);
  }

  /**
   * Moves the observer to the new adapter so only that adapter forwards events, and gives its
   * class an offset the first time the class is seen.
   */
  public void setDataAdapter(RecyclerView.Adapter adapter) {

    if (mAdapter != null) {
      mAdapter.unregisterAdapterDataObserver(mDataObserver);
    }
    mAdapter = adapter;

    Class adapterClass = mAdapter.getClass();
    if (!mItemTypesOffset.containsKey(adapterClass)) {
      putAdapterTypeOffset(adapterClass);
    }

    mAdapter.registerAdapterDataObserver(mDataObserver);
  }

  @Override
  public int getItemViewType(int position) {
    int numItems = mAdapter.getItemCount();
    if (position < numItems) {
      return getAdapterTypeOffset() + mAdapter.getItemViewType(position);
    } else {
      // Example: with 10 items, position 11 is footer 1, with type FOOTERS_START + 1.
      return FOOTERS_START + (position - numItems);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Footer types are the lowest values, so any type below FOOTERS_START plus the footer count is
    // a footer; every other type is an inner type shifted back by the offset.
    if (viewType < getFooterCount() + FOOTERS_START) {
      return new StaticViewHolder(mFooterViews.get(viewType - FOOTERS_START));
    } else {
      return mAdapter.onCreateViewHolder(parent, viewType - getAdapterTypeOffset());
    }
  }


  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Footer positions are not bound; their views are used as given.
    if (position < 0 || position >= mAdapter.getItemCount()) {
      return;
    }
    mAdapter.onBindViewHolder(holder, position);
  }

  public void addFooterView(View footerView) {
    // No change notification is sent here.
    mFooterViews.add(footerView);
  }

  @Override
  public int getItemCount() {
    return getFooterCount() + mAdapter.getItemCount();
  }

  private void putAdapterTypeOffset(Class adapterClass) {
    // Example: the first class gets ITEMS_START, the second ITEMS_START + 100, and so on.
    int offset = ITEMS_START + (mItemTypesOffset.size() * ADAPTER_MAX_TYPES);
    mItemTypesOffset.put(adapterClass, offset);
  }

  private int getAdapterTypeOffset() {
    // Unboxes the stored offset; setDataAdapter ensures one exists for the current class.
    return mItemTypesOffset.get(mAdapter.getClass());
  }

  public int getFooterCount() {
    return mFooterViews.size();
  }

  private static class StaticViewHolder extends RecyclerView.ViewHolder {

    public StaticViewHolder(View itemView) {
      super(itemView);
    }
  }
}

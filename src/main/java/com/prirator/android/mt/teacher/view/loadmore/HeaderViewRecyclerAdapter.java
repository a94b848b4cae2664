/*
 * Wraps another RecyclerView adapter and appends footer views after its items: positions below the
 * wrapped item count pass straight through, and later positions index the footer list. Each footer
 * gets its own view type, counting up from FOOTER_TYPE_START, and onCreateViewHolder turns that
 * type back into a footer index; any other type goes to the wrapped adapter. The constructor
 * registers an observer that repeats each change of the wrapped adapter on this adapter at the
 * same positions. Those positions stay valid because every footer comes after every data row.
 */
package com.prirator.android.mt.teacher.view.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 给RecyclerView的数据适配器在末尾追加固定视图（如加载更多的RecyclerViewFooter）。
 * 数据项的位置与被包装的适配器一致，附加视图排在数据之后；被包装适配器的数据变化会转发出来。
 */
public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** 附加视图使用的类型值区间，远离数据适配器的类型 */
    private static final int FOOTER_TYPE_START = Integer.MIN_VALUE + 1000;

    private final RecyclerView.Adapter mWrappedAdapter;
    /**
     * Footers in display order: footer i sits at position dataCount + i and uses view type
     * FOOTER_TYPE_START + i.
     */
    private final List<View> mFooterViews = new ArrayList<>();

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        // A move is sent as a full refresh, because notifyItemMoved moves a single item while
        // itemCount here may be larger than one.
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public HeaderViewRecyclerAdapter(RecyclerView.Adapter adapter) {
        mWrappedAdapter = adapter;
        // Without this registration, changes in the wrapped data would never reach the
        // RecyclerView that shows this wrapper.
        mWrappedAdapter.registerAdapterDataObserver(mObserver);
    }

    public void addFooterView(View footer) {
        // Null and an already added view are ignored, so a view never appears twice and each
        // footer index keeps one view.
        if (footer == null || mFooterViews.contains(footer)) {
            return;
        }
        mFooterViews.add(footer);
        // After the add, getItemCount() - 1 is the new footer's position: with 10 data rows and no
        // earlier footer, it is 10.
        notifyItemInserted(getItemCount() - 1);
    }

    public int getFooterCount() {
        return mFooterViews.size();
    }

    @Override
    public int getItemCount() {
        return mWrappedAdapter.getItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int dataCount = mWrappedAdapter.getItemCount();
        if (position < dataCount) {
            return mWrappedAdapter.getItemViewType(position);
        }
        // Example: with 5 data rows, position 6 is footer index 1, so it gets type
        // FOOTER_TYPE_START + 1.
        return FOOTER_TYPE_START + (position - dataCount);
    }

    @Override
    public long getItemId(int position) {
        int dataCount = mWrappedAdapter.getItemCount();
        // Footers have no stable id, so they report NO_ID.
        return position < dataCount ? mWrappedAdapter.getItemId(position) : RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type below FOOTER_TYPE_START gives a negative index, and one past the last footer
        // gives an index that is too large; both go to the wrapped adapter.
        int footerIndex = viewType - FOOTER_TYPE_START;
        if (footerIndex >= 0 && footerIndex < mFooterViews.size()) {
            View footer = mFooterViews.get(footerIndex);
            // The same View object is handed out each time, so it is detached from any earlier
            // parent first; adding a view that still has a parent throws IllegalStateException.
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            // Layout params are added only when none are set: full width and wrapped height.
            // Params the caller set are kept.
            if (footer.getLayoutParams() == null) {
                footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new StaticViewHolder(footer);
        }
        return mWrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * Footers need no binding, because the holder already wraps the fixed footer view itself.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 数据列表可能先于变化通知增长，此时附加视图的holder可能落在数据位置上，不交给被包装的适配器
        if (!(holder instanceof StaticViewHolder) && position < mWrappedAdapter.getItemCount()) {
            mWrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    /**
     * Holder for footer views; onBindViewHolder checks for this class to skip binding.
     */
    private static class StaticViewHolder extends RecyclerView.ViewHolder {
        StaticViewHolder(View itemView) {
            super(itemView);
        }
    }
}

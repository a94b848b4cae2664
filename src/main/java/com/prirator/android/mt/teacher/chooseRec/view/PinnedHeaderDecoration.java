/*
 * Keeps a copy of the nearest registered header row drawn at the top of a RecyclerView that uses a
 * LinearLayoutManager. On each frame onDraw finds the last row at or above the first visible
 * position whose view type has a registered PinnedHeaderCreator that returns true. It builds and
 * measures a fresh holder for that row only when the position changes, then works out how far the
 * next pinned row pushes it up. onDrawOver paints the copy above the children at that offset, and
 * a change of adapter drops the cached header.
 */
package com.prirator.android.mt.teacher.chooseRec.view;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView的悬停标题：注册为“悬停类型”的条目（如字母分组标题）滚到顶部后固定在列表顶部，
 * 直到下一个同类条目把它顶上去。悬停视图用适配器为该位置新建并绑定的ViewHolder绘制。
 */
public class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Maps a view type to the creator that decides, per position, whether a row of that type pins;
     * types absent here never pin.
     */
    private final SparseArray<PinnedHeaderCreator> mTypePinnedHeaderFactories = new SparseArray<>();

    private RecyclerView.Adapter mAdapter;
    private View mPinnedHeaderView;
    /**
     * Adapter position whose row is in mPinnedHeaderView, or -1 when there is none; it lets the
     * code skip rebuilding while the same header stays pinned.
     */
    private int mHeaderPosition = -1;
    /**
     * Vertical offset of the pinned copy: 0 normally, negative while the next pinned row pushes it
     * off the top.
     */
    private int mPinnedHeaderTop;

    /**
     * 注册一种悬停条目类型
     *
     * @param type    条目的viewType
     * @param creator 判断该位置的条目是否悬停
     */
    public void registerTypePinnedHeader(int type, PinnedHeaderCreator creator) {
        mTypePinnedHeaderFactories.put(type, creator);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        createPinnedHeader(parent);
        if (mPinnedHeaderView != null) {
            // 下一个悬停条目进入悬停视图所在区域时，把悬停视图往上推
            int headerEndAt = mPinnedHeaderView.getTop() + mPinnedHeaderView.getHeight();
            // The header is laid out at top 0, so this probes the row just below the header's
            // bottom, at the list's horizontal middle.
            View v = parent.findChildViewUnder(c.getWidth() / 2f, headerEndAt + 1);
            if (isPinnedView(parent, v)) {
                // Example: a header height of 40 and the next pinned row's top at 25 give -15, so
                // the copy rises with that row and is fully gone when the row's top reaches 0.
                mPinnedHeaderTop = v.getTop() - mPinnedHeaderView.getHeight();
            } else {
                mPinnedHeaderTop = 0;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPinnedHeaderView != null) {
            int saved = c.save();
            // Offsets by the padding because the header was laid out at 0,0 with the content
            // width.
            c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + mPinnedHeaderTop);
            mPinnedHeaderView.draw(c);
            c.restoreToCount(saved);
        }
    }

    private void createPinnedHeader(RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // A new adapter means the cached view and position belong to old data.
        if (mAdapter != adapter) {
            mAdapter = adapter;
            mPinnedHeaderView = null;
            mHeaderPosition = -1;
        }
        if (mAdapter == null || !(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int firstVisiblePosition = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // A result of -1 also covers an empty list, where the first visible position is
        // NO_POSITION and the backward loop never runs.
        int headerPosition = findPinnedHeaderPosition(parent, firstVisiblePosition);
        if (headerPosition < 0) {
            mPinnedHeaderView = null;
            mHeaderPosition = -1;
            return;
        }
        if (mHeaderPosition == headerPosition && mPinnedHeaderView != null) {
            return;
        }
        mHeaderPosition = headerPosition;
        int type = mAdapter.getItemViewType(headerPosition);
        @SuppressWarnings("unchecked")
        RecyclerView.ViewHolder holder = mAdapter.createViewHolder(parent, type);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> typedAdapter = mAdapter;
        typedAdapter.bindViewHolder(holder, headerPosition);
        mPinnedHeaderView = holder.itemView;

        ViewGroup.LayoutParams lp = mPinnedHeaderView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPinnedHeaderView.setLayoutParams(lp);
        }
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // A fixed layout height is used exactly; otherwise the header may grow up to the list's
        // height.
        int heightSpec = lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
        mPinnedHeaderView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        mPinnedHeaderView.layout(0, 0, mPinnedHeaderView.getMeasuredWidth(), mPinnedHeaderView.getMeasuredHeight());
    }

    private int findPinnedHeaderPosition(RecyclerView parent, int fromPosition) {
        if (fromPosition >= mAdapter.getItemCount()) {
            return -1;
        }
        // Scanning backward lets a header scrolled above the first visible row still pin; with row
        // 7 first visible and pinned rows at 3 and 9, position 3 is returned.
        for (int position = fromPosition; position >= 0; position--) {
            int type = mAdapter.getItemViewType(position);
            if (isPinnedViewType(parent, position, type)) {
                return position;
            }
        }
        return -1;
    }

    private boolean isPinnedViewType(RecyclerView parent, int adapterPosition, int viewType) {
        PinnedHeaderCreator creator = mTypePinnedHeaderFactories.get(viewType);
        return creator != null && creator.create(parent, adapterPosition);
    }

    private boolean isPinnedView(RecyclerView parent, View v) {
        if (v == null) {
            return false;
        }
        int position = parent.getChildAdapterPosition(v);
        // A child that is being removed or is not yet bound has no adapter position and cannot
        // push the header.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        return isPinnedViewType(parent, position, mAdapter.getItemViewType(position));
    }

    /**
     * 判断某位置的悬停类型条目是否需要悬停
     */
    public interface PinnedHeaderCreator {
        boolean create(RecyclerView parent, int adapterPosition);
    }
}

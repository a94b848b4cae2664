package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.prirator.android.mt.teacher.R;

/**
 * 班级-学生两级列表，顶部悬停当前分组的组头（类似通讯录分组悬停）。
 * 组头由setHeaderView给出，内容由适配器（ClassStuTreeHeaderAdapter）的configureTreeHeader填充；
 * 下一组顶上来时组头被推上去。点击组头的“全选”图标回调onHeadViewChoose，点击组头其它位置收起/展开该组。
 */
public class ClassStuTreeView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {

    /** 组头不显示 */
    public static final int TREE_HEADER_GONE = 0;
    /** 组头正常显示在顶部 */
    public static final int TREE_HEADER_VISIBLE = 1;
    /** 组头被下一组推上去 */
    public static final int TREE_HEADER_PUSHED_UP = 2;

    /**
     * The header is never added as a child. It is measured, laid out and drawn by hand, and its
     * touches are intercepted in dispatchTouchEvent.
     */
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    private ClassStuTreeHeaderAdapter mAdapter;

    private float mDownX;
    private float mDownY;
    private boolean mHeaderTouched;

    public ClassStuTreeView(Context context) {
        super(context);
        init();
    }

    public ClassStuTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClassStuTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls super because setOnGroupClickListener is overridden to store an outer listener.
        // setOnScrollListener is not overridden, so an external call replaces this listener and
        // stops header updates.
        super.setOnScrollListener(this);
        super.setOnGroupClickListener(this);
    }

    /**
     * 悬停组头使用的视图（一般与组视图同一布局）
     */
    public void setHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            if (mHeaderView.getLayoutParams() == null) {
                mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Without this, the top fading edge, which is drawn after dispatchDraw, would be
            // painted over the pinned header.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // For adapters that do not implement ClassStuTreeHeaderAdapter, mAdapter is null: no
        // header is shown and group clicks use only the default behaviour.
        mAdapter = adapter instanceof ClassStuTreeHeaderAdapter ? (ClassStuTreeHeaderAdapter) adapter : null;
    }

    /**
     * 外部设置的组点击监听：先交给它处理，未消费时再按默认展开/收起，并记录组头状态
     */
    private OnGroupClickListener mOuterGroupClickListener;

    @Override
    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        mOuterGroupClickListener = onGroupClickListener;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // If the outer listener consumes the click, no expand state is recorded and the group does
        // not toggle.
        if (mOuterGroupClickListener != null && mOuterGroupClickListener.onGroupClick(parent, v, groupPosition, id)) {
            return true;
        }
        if (mAdapter != null) {
            // 点击前是展开的，点击后收起（状态0），反之为1
            mAdapter.onHeadViewClick(groupPosition, isGroupExpanded(groupPosition) ? 0 : 1);
        }
        // Returning false lets ExpandableListView do its own expand or collapse after the state
        // has been recorded.
        return false;
    }

    /**
     * 在组头上收起/展开指定分组，并让该组回到列表顶部
     */
    public void dealHeaderCollapseGroup(int groupPosition) {
        if (mAdapter == null) {
            return;
        }
        int status = mAdapter.getHeadViewClickStatus(groupPosition);
        // A recorded status of 1 collapses the group even if it is actually collapsed, and 0 is
        // recorded afterwards.
        if (status == 1 || isGroupExpanded(groupPosition)) {
            collapseGroup(groupPosition);
            mAdapter.onHeadViewClick(groupPosition, 0);
        } else {
            expandGroup(groupPosition);
            mAdapter.onHeadViewClick(groupPosition, 1);
        }
        // Scrolls so that the toggled group sits at the top of the list.
        setSelectedGroup(groupPosition);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs. setHeaderView supplies MATCH_PARENT ×
            // WRAP_CONTENT params when the view has none.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView == null) {
            return;
        }
        // groupPos is negative when the first visible row is neither a group nor a child, for
        // example when the list is empty.
        long flatPos = getExpandableListPosition(getFirstVisiblePosition());
        int groupPos = ExpandableListView.getPackedPositionGroup(flatPos);
        int childPos = ExpandableListView.getPackedPositionChild(flatPos);
        if (mAdapter != null && groupPos >= 0) {
            int state = mAdapter.getTreeHeaderState(groupPos, childPos);
            if (state != TREE_HEADER_GONE) {
                // Placed at the top first. configureHeaderView may then move it up when the header
                // is being pushed.
                mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
        }
        configureHeaderView(groupPos, childPos);
    }

    private void configureHeaderView(int groupPosition, int childPosition) {
        if (mHeaderView == null || mAdapter == null || groupPosition < 0
                || ((ExpandableListAdapter) mAdapter).getGroupCount() == 0) {
            mHeaderViewVisible = false;
            return;
        }
        int state = mAdapter.getTreeHeaderState(groupPosition, childPosition);
        switch (state) {
            case TREE_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case TREE_HEADER_VISIBLE:
                mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, 255);
                // The header is only re-laid out when its position actually changes, not on every
                // scroll frame.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case TREE_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                if (firstView == null) {
                    mHeaderViewVisible = false;
                    break;
                }
                int bottom = firstView.getBottom();
                // Uses the laid-out height when there is one, otherwise the measured height.
                int headerHeight = mHeaderView.getHeight() > 0 ? mHeaderView.getHeight() : mHeaderViewHeight;
                int y;
                int alpha;
                // As the next group rises, the header moves up by the overlap and fades out. For
                // headerHeight 60 and bottom 45: y = -15 and alpha = 255*45/60 = 191. Math.max
                // avoids dividing by zero when the height is 0.
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = 255 * (headerHeight + y) / Math.max(1, headerHeight);
                } else {
                    y = 0;
                    alpha = 255;
                }
                mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            default:
                mHeaderViewVisible = false;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible && mHeaderView != null) {
            // Drawn after the list children so that it covers the rows under it.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mHeaderViewVisible && mHeaderView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // A press that starts on the header captures the whole gesture, so the list
                    // neither scrolls nor sees it. Only the header's bottom is checked, because
                    // its top can be negative while it is being pushed.
                    mHeaderTouched = mDownX <= mHeaderViewWidth && mDownY <= mHeaderView.getBottom();
                    if (mHeaderTouched) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mHeaderTouched) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mHeaderTouched) {
                        mHeaderTouched = false;
                        float x = ev.getX();
                        float y = ev.getY();
                        // The release counts as a click only if it ends above the header's bottom
                        // and no more than one header height from the press vertically. The
                        // horizontal check uses the full header width.
                        if (Math.abs(x - mDownX) <= mHeaderViewWidth && y <= mHeaderView.getBottom()
                                && Math.abs(y - mDownY) <= mHeaderViewHeight) {
                            headerViewClick(x, y);
                        }
                        // The gesture is consumed whether or not it counted as a click.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancel drops the capture and is passed on to the list.
                    mHeaderTouched = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void headerViewClick(float x, float y) {
        long packedPosition = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
        if (groupPosition < 0 || mAdapter == null) {
            return;
        }
        // The header layout needs a view with id choose_all_iv for "select all". If it is missing
        // or hidden, a tap anywhere on the header toggles the group.
        View chooseView = mHeaderView.findViewById(R.id.choose_all_iv);
        if (chooseView != null && chooseView.getVisibility() == VISIBLE && isInside(chooseView, x, y)) {
            mAdapter.onHeadViewChoose(mHeaderView, groupPosition, this);
        } else {
            dealHeaderCollapseGroup(groupPosition);
        }
        invalidate();
    }

    /** 触点是否落在组头中的某个子视图上（图标较小，横向各放宽一个图标宽度，纵向取整个组头高度） */
    private boolean isInside(View child, float x, float y) {
        int left = 0;
        View v = child;
        // Adds up the left offsets of the parent views to turn the child's position into header
        // coordinates. If the child is not inside mHeaderView, the loop climbs to the root.
        while (v != null && v != mHeaderView) {
            left += v.getLeft();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        left += mHeaderView.getLeft();
        int right = left + child.getWidth();
        // The hit area is widened by one icon width on each side. An icon at left 300 with width
        // 40 accepts x from 260 to 380.
        return x >= left - child.getWidth() && x <= right + child.getWidth()
                && y >= mHeaderView.getTop() && y <= mHeaderView.getBottom();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        long flatPos = getExpandableListPosition(firstVisibleItem);
        int groupPos = ExpandableListView.getPackedPositionGroup(flatPos);
        int childPos = ExpandableListView.getPackedPositionChild(flatPos);
        // Runs on every scroll callback. invalidate is needed because the header is not a real
        // child and is only drawn in dispatchDraw.
        configureHeaderView(groupPos, childPos);
        invalidate();
    }

    /**
     * 悬停组头的适配器接口
     */
    public interface ClassStuTreeHeaderAdapter {
        /**
         * 组头状态：TREE_HEADER_GONE、TREE_HEADER_VISIBLE或TREE_HEADER_PUSHED_UP
         */
        int getTreeHeaderState(int groupPosition, int childPosition);

        /** 按分组填充组头，alpha为组头被推上去时的透明度 */
        void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

        /** 记录分组的展开状态（1展开，0收起） */
        void onHeadViewClick(int groupPosition, int status);

        /** 读取分组的展开状态 */
        int getHeadViewClickStatus(int groupPosition);

        /** 点击组头的“全选” */
        void onHeadViewChoose(View header, int groupPosition, ClassStuTreeView classStuTreeView);
    }
}

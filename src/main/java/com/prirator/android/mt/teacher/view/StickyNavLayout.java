/*
 * Builds a sticky header by scrolling this layout's own content by up to the top view's height.
 * Dragging up first moves the top view away, after which the nav bar stays at the top and the
 * content fills the rest of the layout. onMeasure sizes the content child to the layout height
 * minus the nav bar, and scrollTo clamps every scroll to the range 0..mTopViewHeight and updates
 * isTopHidden. Drags are intercepted only while the header can still move in the drag direction,
 * and a release fling runs on the OverScroller and advances in computeScroll.
 * NoticeOverviewActivity drives the layout through the listener: page switches reset the header,
 * and a page without data turns dragging off.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.prirator.android.mt.teacher.activity.NoticeOverviewActivity;

/**
 * 顶部悬停导航布局：依次包含顶部视图、导航条、内容（ViewPager）三个子视图。
 * 向上滑动时先把顶部视图整体滑走，导航条随后停在最上方，之后的滑动交给内容页；
 * 内容页已滚到顶时再向下滑，顶部视图重新滑出。
 * 在通知概览页里，页面通过 OnNestedScrollingListener 告诉它切换了内容页、当前页有无数据（无数据时不再滑动）。
 */
public class StickyNavLayout extends LinearLayout implements NoticeOverviewActivity.OnNestedScrollingListener {

    private View mTop;
    private View mNav;
    private View mContent;

    /**
     * Maximum scroll offset, read from the top child's measured height after each size change and
     * each layout.
     */
    private int mTopViewHeight;
    /**
     * True once the scroll offset reaches mTopViewHeight; only scrollTo updates it.
     */
    private boolean isTopHidden = false;

    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMaximumVelocity;
    private final int mMinimumVelocity;

    /**
     * Y of the last handled touch, shared by the intercept and touch paths so a drag taken over
     * mid-gesture continues from the point of interception.
     */
    private float mLastY;
    /**
     * Set when a move passes the touch slop or is intercepted; onTouchEvent scrolls only while it
     * is true.
     */
    private boolean mDragging;
    /** 当前内容页有数据时才可以滑动 */
    private boolean mPageHasData = true;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
        mMinimumVelocity = vc.getScaledMinimumFlingVelocity();
        // The listener is registered only when the context is a NoticeOverviewActivity instance;
        // in any other host mPageHasData stays true and page switches don't reset the header.
        if (context instanceof NoticeOverviewActivity) {
            ((NoticeOverviewActivity) context).setOnCanNestedScrollingListener(this);
        }
    }

    /** 切换内容页：顶部视图滑回原位 */
    @Override
    public void autoScroll() {
        // Stops any fling first, otherwise computeScroll would keep moving the header after the
        // reset.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        scrollTo(0, 0);
    }

    @Override
    public void onHasReadPage() {
        mPageHasData = true;
    }

    @Override
    public void onUnreadPage() {
        // Like onHasReadPage this re-enables dragging; neither call resets the scroll, which
        // autoScroll does.
        mPageHasData = true;
    }

    @Override
    public void onPageDataNull() {
        mPageHasData = false;
        // Shows the header fully, and with mPageHasData false onInterceptTouchEvent no longer
        // takes drags from the children.
        scrollTo(0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are taken by position as top, nav and content; with fewer than three the
        // fields stay null, mTopViewHeight stays 0 and scrollTo keeps the offset at 0.
        if (getChildCount() >= 3) {
            mTop = getChildAt(0);
            mNav = getChildAt(1);
            mContent = getChildAt(2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mContent == null) {
            return;
        }
        // 内容区高度 = 本布局高度 - 导航条高度，这样顶部视图滑走后内容正好占满剩余空间
        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        int height = getMeasuredHeight() - mNav.getMeasuredHeight();
        // Example: a 1800 px layout with a 150 px nav gives a 1650 px content child, so the
        // children exceed the layout by exactly the top view's height, which is the scroll range.
        // The equality check stops the second measure from repeating, and height > 0 skips passes
        // before the layout has a size.
        if (params.height != height && height > 0) {
            params.height = height;
            mContent.setLayoutParams(params);
            // Measures again with the layout's own height fixed, so the content child picks up its
            // new height without the taller children growing the layout.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mTop != null) {
            // Also refreshed in onLayout, which covers the top view changing size while this view
            // keeps its own size.
            mTopViewHeight = mTop.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mTop != null) {
            mTopViewHeight = mTop.getMeasuredHeight();
            // If the top view shrank below the current offset, the scroll is pulled back to the
            // new maximum.
            if (getScrollY() > mTopViewHeight) {
                scrollTo(0, mTopViewHeight);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a content child, or on a page without data, the children receive every touch.
        if (mContent == null || !mPageHasData) {
            return super.onInterceptTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                // Decides only once the move passes the touch slop, so taps and small jitters
                // still reach the children.
                if (Math.abs(dy) > mTouchSlop) {
                    View inner = findInnerScrollView();
                    // canScrollVertically(inner, -1) being false means the inner view cannot
                    // scroll further up, so it is at its top; having no scrollable child also
                    // counts as at the top.
                    boolean innerAtTop = inner == null || !ViewCompat.canScrollVertically(inner, -1);
                    // 顶部未隐藏时上滑、或内容页在顶部时下滑且顶部已（部分）隐藏，都由本布局处理
                    if ((!isTopHidden && dy < 0) || (dy > 0 && innerAtTop && getScrollY() > 0)) {
                        // mLastY is reset here so the first scrollBy in onTouchEvent measures from
                        // the interception point, not from the down position.
                        mDragging = true;
                        mLastY = y;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created on demand and recycled on up or cancel, so each gesture starts
        // with a fresh one.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch down stops a running fling so the finger can catch the header.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastY = y;
                // Returning true claims the gesture, so the following move and up events arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // A finger moving up gives a negative dy, so -dy scrolls the content up;
                    // scrollBy goes through the overridden scrollTo, which clamps the result.
                    scrollBy(0, (int) -dy);
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                // Velocity in pixels per second, capped at the system maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocityY) > mMinimumVelocity) {
                    // Velocity is negated because the scroll offset grows opposite to the finger's
                    // direction, and the fling is bounded to 0..mTopViewHeight so it moves only
                    // the header.
                    mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mTopViewHeight);
                    // invalidate starts the draw cycle that calls computeScroll.
                    invalidate();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                recycleVelocityTracker();
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path ends here, including scrollBy and the fling, so the range
        // 0..mTopViewHeight holds everywhere. Example: with a 600 px top view, scrollTo(0, 750)
        // stops at 600 and marks the top as hidden.
        if (y < 0) {
            y = 0;
        }
        if (y > mTopViewHeight) {
            y = mTopViewHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        // Recomputed even when the offset didn't change, so it also follows changes to
        // mTopViewHeight.
        isTopHidden = getScrollY() >= mTopViewHeight;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            // Keeps invalidating on each frame until the scroller finishes.
            invalidate();
        }
    }

    /** 当前内容页里可以纵向滚动的视图（ListView、ScrollView、RecyclerView等） */
    private View findInnerScrollView() {
        View page = mContent;
        if (mContent instanceof ViewPager) {
            ViewPager pager = (ViewPager) mContent;
            page = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // Picks the pager child whose left edge sits at the pager's scroll position, which
                // is the page fully in view. Mid-swipe no child may match; the result is then
                // null, which the caller treats as at the top.
                if (child.getLeft() - pager.getScrollX() == 0) {
                    page = child;
                    break;
                }
            }
        }
        return findScrollable(page);
    }

    private View findScrollable(View view) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return null;
        }
        // A view that can scroll in either direction is returned even if it is at its top, so the
        // caller still checks the direction.
        if (ViewCompat.canScrollVertically(view, 1) || ViewCompat.canScrollVertically(view, -1)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Searches depth-first in child order, and the first scrollable descendant wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

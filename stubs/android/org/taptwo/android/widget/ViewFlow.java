/*
 * Replacement for ViewFlow (org.taptwo.android.widget), a paging view that no package registry
 * serves: it shows its adapter's views one page at a time, side by side, pages with a horizontal
 * swipe and tells its listener which page is shown.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

public class ViewFlow extends ViewGroup {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private ViewSwitchListener switchListener;
    private int currentPage;
    private float downX;
    private float lastX;
    private boolean dragging;
    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        currentPage = 0;
        populate();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        this.switchListener = listener;
    }

    public int getSelectedItemPosition() {
        return currentPage;
    }

    public void setSelection(int position) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(position, adapter.getCount() - 1));
        scrollTo(currentPage * getWidth(), 0);
        if (switchListener != null) {
            switchListener.onSwitched(getChildAt(currentPage), currentPage);
        }
    }

    /**
     * Makes a child for every adapter item at once, whereas the library ViewFlow keeps views only
     * for the current page and a side buffer around it.
     */
    private void populate() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                addViewInLayout(child, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
            }
            if (currentPage >= adapter.getCount()) {
                currentPage = Math.max(0, adapter.getCount() - 1);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        scrollTo(currentPage * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float delta = downX - ev.getX();
                int target = currentPage;
                if (delta > getWidth() / 4f) {
                    target++;
                } else if (-delta > getWidth() / 4f) {
                    target--;
                }
                dragging = false;
                setSelection(target);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}

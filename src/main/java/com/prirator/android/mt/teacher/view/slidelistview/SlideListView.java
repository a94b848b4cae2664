/*
 * Extends ListView so swipeable rows receive touch events. On each ACTION_DOWN it records the
 * adapter position under the finger and remembers that row if it is a SlideView. Every event of
 * the gesture is then copied into the row's coordinates and passed to it, while ListView still
 * handles the original for scrolling and clicks.
 */
package com.prirator.android.mt.teacher.view.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 行可左滑的ListView：按下时找到手指下的行，若是SlideView就把后续触摸事件也转给它；
 * getPosition返回最近一次按下的行位置（确认删除时用来定位数据）。
 */
public class SlideListView extends ListView {

    private SlideView mFocusedItemView;
    /**
     * Set to INVALID_POSITION when a press lands outside any row, and kept until the next press.
     */
    private int mPosition = INVALID_POSITION;

    public SlideListView(Context context) {
        super(context);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            mPosition = pointToPosition(x, y);
            mFocusedItemView = null;
            if (mPosition != INVALID_POSITION) {
                // Converts the adapter position into a child index by subtracting the first
                // visible position.
                View item = getChildAt(mPosition - getFirstVisiblePosition());
                if (item instanceof SlideView) {
                    mFocusedItemView = (SlideView) item;
                }
            }
        }
        // The focused row persists after ACTION_DOWN, so the move and up events of the same
        // gesture also reach it.
        if (mFocusedItemView != null) {
            // 坐标换算到该行自身，再交给它处理左滑
            MotionEvent itemEvent = MotionEvent.obtain(event);
            itemEvent.offsetLocation(-mFocusedItemView.getLeft(), -mFocusedItemView.getTop());
            mFocusedItemView.onRequireTouchEvent(itemEvent);
            itemEvent.recycle();
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Forwards scroll offsets and finger movement from a ScrollView to one optional
 * ScrollViewListener. Scroll changes are passed on after the base class handles them, and each
 * move event reports how far the finger has travelled vertically since it went down.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.prirator.android.mt.teacher.biz.interfaces.ScrollViewListener;

/**
 * 把滚动位置和手指纵向移动距离报给监听者的ScrollView
 * （页面据此收起软键盘、切换标题栏等）。
 */
public class MyScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    /**
     * Y of the last ACTION_DOWN in view coordinates; move distances are measured from it.
     */
    private float mDownY;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Secondary-pointer down and up events carry other action codes, so they fall to default
        // and leave mDownY unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollViewListener != null) {
                    // 本次按下以来手指纵向移动的距离（像素，取绝对值）
                    scrollViewListener.onEventMovedY(this, (int) Math.abs(ev.getY() - mDownY));
                }
                break;
            default:
                break;
        }
        // Events are only observed here; the base class still dispatches every one, so scrolling
        // behaves as usual.
        return super.dispatchTouchEvent(ev);
    }
}

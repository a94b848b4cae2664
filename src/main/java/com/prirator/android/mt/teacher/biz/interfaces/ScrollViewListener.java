/*
 * Listener for MyScrollView that reports position changes with the previous offsets, and a moved y
 * value.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

import com.prirator.android.mt.teacher.view.MyScrollView;

public interface ScrollViewListener {
    void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
    void onEventMovedY(MyScrollView scrollView, int y);
}

/*
 * Detects a rightward fling meant to close the current screen. Thresholds are derived once at
 * construction from the screen width and the system fling speed. onFling calls the context's
 * finish callback only when all four of its checks pass.
 */
package com.prirator.android.mt.teacher.gesturedetector;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.prirator.android.mt.teacher.gesturedetector.impl.SwipeFinishCallback;

/**
 * 右滑关闭页面：从屏幕左边缘开始、以水平为主、足够长且足够快的向右滑动，回调
 * {@link SwipeFinishCallback#swipeRightToFinish()}。
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

    /** 起点须在屏幕左侧的这一比例之内 */
    private static final float EDGE_RATIO = 0.2f;
    /** 水平滑动距离至少为屏幕宽度的这一比例 */
    private static final float DISTANCE_RATIO = 0.25f;

    private final SwipeFinishCallback callback;
    private final int screenWidth;
    private final int minVelocity;

    public <T extends Context & SwipeFinishCallback> MyGestureListener(T context) {
        this.callback = context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Four times the platform's minimum fling speed, in pixels per second, so gentler flings
        // are ignored.
        this.minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        boolean fromLeftEdge = e1.getX() < screenWidth * EDGE_RATIO;
        boolean longEnough = dx > screenWidth * DISTANCE_RATIO;
        // Horizontal means |dx| is more than twice |dy|. On a 1080px wide screen, a fling starting
        // at x=150 (under 216) with dx=400 (over 270) and dy=100 passes, provided velocityX
        // exceeds minVelocity.
        boolean horizontal = Math.abs(dx) > Math.abs(dy) * 2;
        if (fromLeftEdge && longEnough && horizontal && velocityX > minVelocity) {
            callback.swipeRightToFinish();
            return true;
        }
        return false;
    }
}

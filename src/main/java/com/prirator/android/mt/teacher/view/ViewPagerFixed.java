/*
 * A ViewPager whose touch handling catches IllegalArgumentException from the superclass. It logs
 * the exception as a warning and reports the event as unhandled instead of letting it propagate.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片浏览用的ViewPager。
 * 与可缩放图片（PhotoView）一起使用时，多指手势会让ViewPager抛出
 * “pointerIndex out of range”，这里吞掉该异常；IS_CAN_OVER_SCROLL由页面在滑动时切换，
 * 回弹效果（OverScrollDecoratorHelper）据此决定首尾页能否拉出回弹。
 */
public class ViewPagerFixed extends ViewPager {

    private static final Logger logger = LoggerFactory.getLogger(ViewPagerFixed.class);

    public boolean IS_CAN_OVER_SCROLL = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            logger.warn("onTouchEvent: " + ex.getMessage());
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            logger.warn("onInterceptTouchEvent: " + ex.getMessage());
        }
        return false;
    }
}

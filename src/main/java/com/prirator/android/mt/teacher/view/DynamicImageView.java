/*
 * Sizes an image view to the largest box within the given maximum width and height that keeps the
 * drawable's aspect ratio, with setMaxHeightWidth triggering a new layout. With no maximums set it
 * measures like a plain ImageView, and while the drawable has no size it takes the full maximum
 * box.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 动态中的单张图片：按图片宽高比缩放到不超过给定的最大宽高；
 * 没有图片尺寸时（加载中）占满最大宽高。
 */
public class DynamicImageView extends ImageView {

    private int mMaxHeight;
    private int mMaxWidth;

    public DynamicImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    /**
     * 参数顺序为先高后宽
     */
    public void setMaxHeightWidth(int maxHeight, int maxWidth) {
        mMaxHeight = maxHeight;
        mMaxWidth = maxWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A maximum of zero or below keeps normal measuring, which is also the state before
        // setMaxHeightWidth is ever called.
        if (mMaxWidth <= 0 || mMaxHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = mMaxWidth;
        int height = mMaxHeight;
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // 按比例缩放到最大框内（只缩小不放大的话小图会过小，这里统一放到框内最大）
            float scale = Math.min(mMaxWidth / dw, mMaxHeight / dh);
            // Example: a 400x300 image in a 200x200 box gives scale min(0.5, 0.667) = 0.5, so
            // 200x150; small images are scaled up the same way, and the incoming measure specs are
            // ignored. Math.max(1, ...) stops rounding from producing a zero size.
            width = Math.max(1, Math.round(dw * scale));
            height = Math.max(1, Math.round(dh * scale));
        }
        setMeasuredDimension(width, height);
    }
}

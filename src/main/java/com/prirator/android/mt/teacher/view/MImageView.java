/*
 * Forces an ImageView to be square by taking the width from normal measuring and using it for the
 * height as well.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 作业回复中的图片格子：高度等于宽度的正方形ImageView
 */
public class MImageView extends ImageView {

    public MImageView(Context context) {
        super(context);
    }

    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height measured by super is discarded, even when the parent asked for an exact
        // height.
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}

/*
 * Makes a RelativeLayout square by measuring itself and its children with the width spec in both
 * directions.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 正方形布局：高度始终等于宽度，用于相册网格的每一格
 */
public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Whatever height the parent offers is ignored, so an exact 300 px width yields a 300 px
     * height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以宽度作为边长，子控件按正方形重新测量
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

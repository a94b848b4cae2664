package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ScrollView;

/**
 * 工作台的ScrollView：滚动时按距离算出标题栏的透明度（0-255）交给监听者；
 * 回到顶部时回调onScrollTop，滚过渐变区域时回调onScrollToBody。
 */
public class CustomScrollView extends ScrollView {

    /** 标题栏从透明渐变到不透明所需的滚动距离（dp） */
    private static final int FADE_DISTANCE_DP = 150;

    private CustomScrollViewListener mListener;

    private int mFadeDistance;

    public CustomScrollView(Context context) {
        super(context);
        init();
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mFadeDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FADE_DISTANCE_DP,
                getResources().getDisplayMetrics());
    }

    public void setListener(CustomScrollViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener == null) {
            return;
        }
        if (t <= 0) {
            mListener.onScrollTop();
        } else if (t < mFadeDistance) {
            mListener.onScrolledWithAlpha(t * 255 / mFadeDistance);
        } else {
            mListener.onScrolledWithAlpha(255);
            mListener.onScrollToBody();
        }
    }

    public interface CustomScrollViewListener {
        /** 滚动到顶部 */
        void onScrollTop();

        /** 滚过渐变区域，进入主体内容 */
        void onScrollToBody();

        /** 渐变区域内滚动，alpha为标题栏应有的透明度0-255 */
        void onScrolledWithAlpha(int alpha);
    }
}

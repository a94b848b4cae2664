package com.prirator.android.mt.teacher.view.overscroll;

import android.animation.ObjectAnimator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.ScrollView;

import com.prirator.android.mt.teacher.view.ViewPagerFixed;
import com.prirator.android.mt.teacher.view.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * 给列表、ScrollView、ViewPager加上iOS式的越界回弹：内容已到顶（底/首页/末页）时继续拖动，
 * 视图整体带阻尼地跟手移动，松手后弹回原位。
 */
public class OverScrollDecoratorHelper {

    /** 手指移动距离与视图移动距离之比 */
    private static final float DRAG_RESISTANCE = 2.5f;
    private static final long BOUNCE_BACK_DURATION = 300;

    private OverScrollDecoratorHelper() {
    }

    public static void setUpOverScroll(final ListView listView) {
        new BounceDecorator(new IOverScrollDecoratorAdapter() {
            @Override
            public View getView() {
                return listView;
            }

            @Override
            public boolean isInAbsoluteStart() {
                return !ViewCompat.canScrollVertically(listView, -1);
            }

            @Override
            public boolean isInAbsoluteEnd() {
                return !ViewCompat.canScrollVertically(listView, 1);
            }
        }, true).attach();
    }

    public static void setUpOverScroll(final ScrollView scrollView) {
        new BounceDecorator(new IOverScrollDecoratorAdapter() {
            @Override
            public View getView() {
                return scrollView;
            }

            @Override
            public boolean isInAbsoluteStart() {
                return !ViewCompat.canScrollVertically(scrollView, -1);
            }

            @Override
            public boolean isInAbsoluteEnd() {
                return !ViewCompat.canScrollVertically(scrollView, 1);
            }
        }, true).attach();
    }

    public static void setUpOverScroll(final ViewPager viewPager) {
        new BounceDecorator(new IOverScrollDecoratorAdapter() {
            @Override
            public View getView() {
                return viewPager;
            }

            @Override
            public boolean isInAbsoluteStart() {
                return canOverScroll() && viewPager.getCurrentItem() == 0
                        && !ViewCompat.canScrollHorizontally(viewPager, -1);
            }

            @Override
            public boolean isInAbsoluteEnd() {
                PagerAdapter adapter = viewPager.getAdapter();
                return canOverScroll() && adapter != null
                        && viewPager.getCurrentItem() == adapter.getCount() - 1
                        && !ViewCompat.canScrollHorizontally(viewPager, 1);
            }

            private boolean canOverScroll() {
                return !(viewPager instanceof ViewPagerFixed) || ((ViewPagerFixed) viewPager).IS_CAN_OVER_SCROLL;
            }
        }, false).attach();
    }

    /**
     * 回弹效果本体：挂在视图的OnTouchListener上，越界拖动期间消费触摸事件并平移视图
     */
    private static class BounceDecorator implements View.OnTouchListener {

        private final IOverScrollDecoratorAdapter mAdapter;
        private final boolean mVertical;

        private boolean mOverScrolling = false;
        private float mLastPos;
        private boolean mHasLast = false;
        private ObjectAnimator mBounceBack;

        BounceDecorator(IOverScrollDecoratorAdapter adapter, boolean vertical) {
            mAdapter = adapter;
            mVertical = vertical;
        }

        void attach() {
            View view = mAdapter.getView();
            view.setOnTouchListener(this);
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        private float translation(View view) {
            return mVertical ? view.getTranslationY() : view.getTranslationX();
        }

        private void setTranslation(View view, float value) {
            if (mVertical) {
                view.setTranslationY(value);
            } else {
                view.setTranslationX(value);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float pos = mVertical ? event.getRawY() : event.getRawX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (mBounceBack != null) {
                        mBounceBack.cancel();
                    }
                    mLastPos = pos;
                    mHasLast = true;
                    return false;
                case MotionEvent.ACTION_MOVE: {
                    if (!mHasLast) {
                        mLastPos = pos;
                        mHasLast = true;
                        return false;
                    }
                    float delta = pos - mLastPos;
                    mLastPos = pos;
                    if (!mOverScrolling) {
                        if ((delta > 0 && mAdapter.isInAbsoluteStart()) || (delta < 0 && mAdapter.isInAbsoluteEnd())) {
                            mOverScrolling = true;
                        } else {
                            return false;
                        }
                    }
                    float current = translation(v);
                    float next = current + delta / DRAG_RESISTANCE;
                    // 越过原点说明手指已反向拖回，交还给视图自己滚动
                    if ((current > 0 && next <= 0) || (current < 0 && next >= 0)) {
                        setTranslation(v, 0);
                        mOverScrolling = false;
                        return false;
                    }
                    setTranslation(v, next);
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mHasLast = false;
                    if (mOverScrolling || translation(v) != 0) {
                        mOverScrolling = false;
                        bounceBack(v);
                        return true;
                    }
                    return false;
                default:
                    return mOverScrolling;
            }
        }

        private void bounceBack(View v) {
            mBounceBack = ObjectAnimator.ofFloat(v, mVertical ? "translationY" : "translationX", translation(v), 0f);
            mBounceBack.setDuration(BOUNCE_BACK_DURATION);
            mBounceBack.setInterpolator(new DecelerateInterpolator());
            mBounceBack.start();
        }
    }
}

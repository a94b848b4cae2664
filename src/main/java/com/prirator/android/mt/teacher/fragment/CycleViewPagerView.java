/*
 * Shows a row of caller-supplied ImageViews as a swipeable banner, with one indicator dot per real
 * page and optional automatic advancing. setData copies the views into mImageViews, which the
 * inner adapter pages through directly, and builds the dots. In cycle mode the first and last
 * views act as placeholders, and onPageSelected maps them onto real pages. Auto-advance is a loop:
 * runnable posts a message to mHandler, and the handler moves the pager and posts runnable again.
 * mReleaseTime is shared between them to hold off a switch right after a manual swipe. Cycle or
 * wheel mode must be set before setData, since setData reads mIsCycle.
 */
package com.prirator.android.mt.teacher.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.ADInfo;
import com.prirator.android.mt.teacher.view.CustomBannerViewPager;
import com.prirator.android.mt.teacher.view.CustomViewPager;
import com.prirator.android.mt.teacher.view.circleviewpager.CycleViewPagerHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own pager's page events so it can track mCurPos, update the dots and snap off
 * placeholder pages.
 */
public class CycleViewPagerView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private ViewPagerAdapter mAdapter;

    /**
     * Message codes handled by mHandler: WHAT_WHEEL advances one page, and WHAT_WHEEL_WAIT only
     * schedules the next check.
     */
    private int WHAT_WHEEL = 100;
    private int WHAT_WHEEL_WAIT = 101;
    /**
     * Delay in milliseconds between auto-advance checks; setTime can change it.
     */
    private int WHEEL_TIME = 5000;//轮播时间
    private List<ImageView> mImageViews;
    private ImageView[] mIndicators;
    private List<ADInfo> mInfos;
    /**
     * Adapter position of the page considered current; in cycle mode it never rests on a
     * placeholder once onPageSelected has run.
     */
    private int mCurPos = 0;
    /**
     * Time of the last auto switch or the last end of a manual scroll; runnable measures the quiet
     * period from this value.
     */
    private long mReleaseTime = 0l;
    private boolean mIsScrolling = false;
    private boolean mIsCycle = false;
    private ImageCycleViewListener mImageCycleViewListener;
    private CycleViewPagerHandler mHandler;

    private LinearLayout mIndiLayout;
    private FrameLayout mVpFrameLayout;

    private CustomBannerViewPager mViewPager;
    private boolean mIsWheel = false;
    private Context mContext;

    private CustomViewPager mParentVp;

    public CycleViewPagerView(Context context) {
        super(context);
        mImageViews = new ArrayList<ImageView>();
        initView(context);
        initData(context);
    }

    public CycleViewPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageViews = new ArrayList<ImageView>();
        initView(context);
        initData(context);
    }

    public CycleViewPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mImageViews = new ArrayList<ImageView>();
        initView(context);
        initData(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_cycle_viewpager_contet, this);
        mViewPager = (CustomBannerViewPager) findViewById(R.id.viewPager);
        mIndiLayout = (LinearLayout) findViewById(R.id.layout_viewpager_indicator);
        mVpFrameLayout = (FrameLayout) findViewById(R.id.layout_viewager_content);


    }

    private void initData(Context context) {
        // The handler and runnable call each other in turn, so each handled message schedules
        // exactly one further check.
        mHandler = new CycleViewPagerHandler(context) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == WHAT_WHEEL) {
                    if (mImageViews.size() == 0) {
                        return;
                    }
                    if (!mIsScrolling) {
                        // 如果播放的加到末尾
                        int max = mImageViews.size() + 1;
                        // Wraps with a modulo over all views. For example, with 5 views in cycle
                        // mode (3 real) and mCurPos 3, the target is 4, a placeholder.
                        // onPageSelected then maps it to 1, and the idle scroll state snaps there.
                        int currentItem = (mCurPos + 1) % mImageViews.size();
                        mViewPager.setCurrentItem(currentItem, true);
                        if (currentItem == max) {
                            mViewPager.setCurrentItem(1, false);
                        }
                    }
                    // 记录本次切换时间，并在轮播时间后再次检查
                    mReleaseTime = System.currentTimeMillis();
                    // Removing before posting keeps a single pending runnable, so checks don't
                    // pile up.
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, WHEEL_TIME);

                } else if (msg.what == WHAT_WHEEL_WAIT) {
                    if (mImageViews.size() == 0) {
                        return;
                    }
                    // 最近有手动滑动，等待下一个轮播周期
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, WHEEL_TIME);
                }
            }
        };
    }

    /**
     * 设置缓播数据
     *
     * @param
     * @param dataInfos
     * @param listener
     */
    public void setData(List<ImageView> mImageViews, List<ADInfo> dataInfos, ImageCycleViewListener listener) {
        this.setData(mImageViews, dataInfos, listener, 0);
    }

    public void setData(List<ImageView> mImageViews, List<ADInfo> mInfos, ImageCycleViewListener listener,
                        int position) {

        this.mImageCycleViewListener = listener;
        this.mInfos = mInfos;
        // The internal list is cleared even when the new list is empty; in that case the banner is
        // hidden and the old adapter and dots are left untouched.
        this.mImageViews.clear();
        if (mImageViews.size() == 0) {
            mVpFrameLayout.setVisibility(GONE);
            return;
        } else {
            mVpFrameLayout.setVisibility(VISIBLE);
            for (ImageView item : mImageViews) {
                this.mImageViews.add(item);
            }


        }
        int len = mImageViews.size();
        mIndicators = new ImageView[len];
        // In cycle mode two of the views are placeholders and get no dot, so 5 views give 3 dots.
        if (mIsCycle) {
            mIndicators = new ImageView[len - 2];
        }
        mIndiLayout.removeAllViews();
        for (int i = 0; i < mIndicators.length; i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_cycle_viewpager_indicator, null);
            mIndicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
            mIndiLayout.addView(view);
        }
        mAdapter = new ViewPagerAdapter();

        setIndicator(0);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(mAdapter);
        // Out-of-range start positions fall back to 0. In cycle mode 1 is added so that data index
        // 0 opens on adapter page 1, the first real page.
        if (position < 0 || position >= mImageViews.size())
            position = 0;

        if (isCycle())
            position = position + 1;

        mViewPager.setCurrentItem(position);
    }

    /**
     * 当ViewPager中页面的状态发生改变时调用；arg0==1表示正在滑动，arg0==0表示滑动已停止。
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
        // State 1 is dragging. State 0 is idle: the parent pager is re-enabled and the release
        // time is restarted. The jump to mCurPos without animation is what moves a placeholder
        // page onto its real twin. Any other state just clears mIsScrolling.
        if (arg0 == 1) {// viewPager在滚动
            mIsScrolling = true;
            return;
        } else if (arg0 == 0) {// viewPager滚动结束
            if (mParentVp != null)
                mParentVp.setScanScroll(true);
            mReleaseTime = System.currentTimeMillis();
            mViewPager.setCurrentItem(mCurPos, false);
        }
        mIsScrolling = false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 居中显示指示器
     */
    public void setIndicatorCenter() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.viewPager);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mIndiLayout.setLayoutParams(params);
    }

    /**
     * 当新的页面被选中时调用 更改圆点的背景
     */
    @Override
    public void onPageSelected(int position) {
        // Index of the last adapter page. For example, with 5 views, page 0 maps to mCurPos 3 (the
        // last real page) and page 4 maps to mCurPos 1.
        int vpCount = mImageViews.size() - 1;
        // 循环模式下，滑到首尾的占位页时映射到对应的真实页
        mCurPos = position;
        if (isCycle()) {
            if (position == 0) {
                mCurPos = vpCount - 1;
            } else if (position == vpCount) {
                mCurPos = 1;
            }

            // Dots count only real pages, so mCurPos 3 selects dot 2.
            position = mCurPos - 1;
        }


        setIndicator(position);

    }

    /**
     * 设置是否循环
     *
     * @param isCycle false 不循环 ，true循环
     */
    public void setCycle(boolean isCycle) {
        this.mIsCycle = isCycle;
    }

    /**
     * 获取是否为循环播放
     *
     * @return
     */
    public boolean isCycle() {
        return mIsCycle;
    }

    /**
     * 设置是否轮播 true, 轮播 false不轮播，同时开启循环
     *
     * @param isWheel
     */
    public void setWheel(boolean isWheel) {
        // Turning the wheel on or off always forces cycle mode as well. When enabled, the first
        // check is posted after WHEEL_TIME.
        this.mIsWheel = isWheel;
        mIsCycle = true;
        if (isWheel) {
            mHandler.postDelayed(runnable, WHEEL_TIME);
        }
    }

    public boolean isWheel() {
        return mIsWheel;
    }

    public void releaseHeight() {
        // Requires the view to already have layout params, for example once it is added to a
        // parent; the adapter is then refreshed.
        ViewGroup.LayoutParams pramas = this.getLayoutParams();
        pramas.height = LayoutParams.MATCH_PARENT;
        refreshData();
    }

    /**
     * 设置轮播时间；（毫秒,例如：1000为1秒钟）
     *
     * @param time
     */
    public void setTime(int time) {
        this.WHEEL_TIME = time;
    }

    final Runnable runnable = new Runnable() {
        public void run() {
            // The context is cast to Activity, so this view must be created with an Activity. A
            // finishing activity ends the loop because nothing is reposted.
            if (mContext == null || ((Activity) mContext).isFinishing())
                return;
            // When the wheel is off nothing is sent, so the loop stops until setWheel(true) posts
            // it again.
            if (mIsWheel) {
                long now = System.currentTimeMillis();
                // 检测上一次滑动时间与本次之间是否有触击(手滑动)操作，没有的话进行切换，有的话不进行切换
                if (now - mReleaseTime > WHEEL_TIME - 500) {
                    mHandler.sendEmptyMessage(WHAT_WHEEL);
                } else {
                    mHandler.sendEmptyMessage(WHAT_WHEEL_WAIT);
                }
            }
        }
    };

    /**
     * 刷新广告数据
     */
    public void refreshData() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * 隐藏整个广告栏
     */
    public void hide() {
        mVpFrameLayout.setVisibility(GONE);
    }

    /**
     * 获取当前的viewPager
     *
     * @return
     */
    public CustomViewPager getViewPager() {
        // The field is a CustomBannerViewPager, returned through its CustomViewPager type.
        return mViewPager;
    }

    /**
     * 轮换图片点击事件
     */
    public interface ImageCycleViewListener {
        /**
         * 单击点击
         *
         * @param position
         * @param imageView
         */
        public void onImageClick(ADInfo info, int position, View imageView);
    }

    /**
     * 填充ViewPager页面的适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Counts every view, placeholders included, so adapter positions match indexes in
            // mImageViews.
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Pages reuse the very ImageViews passed to setData rather than new views, and
            // destroyItem removes them from the container again.
            ImageView v = mImageViews.get(position);

            // The click listener is only attached if a listener was set when the page was created.
            if (mImageCycleViewListener != null)
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click reports the current real page rather than the adapter
                        // position. In cycle mode, mCurPos-1 is the data index; for example,
                        // mCurPos 1 maps to mInfos[0]. Otherwise mCurPos is the data index.
                        mImageCycleViewListener.onImageClick(mInfos.get(isCycle() ? mCurPos - 1 : mCurPos), mCurPos, v);
                    }
                });
            container.addView(v);
            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged recreate every page, which refreshData and
            // releaseHeight rely on.
            return POSITION_NONE;
        }
    }

    public String getName() {
        return "banner 广告墙";
    }

    public void setScrollable(boolean anEnable) {
        mViewPager.setScanScroll(anEnable);
    }

    public int getCurrentPostion() {
        // Returns the adapter position, which in cycle mode is one more than the data index.
        return mCurPos;
    }


    /**
     * 设置选中的tip的背景
     *
     * @param selectItemsIndex
     */
    private void setIndicator(int selectItemsIndex) {
        // All dots are reset first; an index past the end leaves every dot disabled.
        for (int i = 0; i < mIndicators.length; i++) {
            mIndicators[i].setBackgroundResource(R.drawable.indicator_disable);
        }
        if (mIndicators.length > selectItemsIndex)
            mIndicators[selectItemsIndex].setBackgroundResource(R.drawable.indicator_enable);
    }

    /**
     * 禁止外层ViewPager滑动
     *
     * @param parentViewPager
     */
    public void disableParentViewPagerTouchEvent(CustomViewPager parentViewPager) {

        // The parent pager stays locked until this pager's scroll state next becomes idle, which
        // re-enables it.
        mParentVp = parentViewPager;
        if (parentViewPager != null)
            parentViewPager.setScanScroll(false);
    }


    public void releaseData(){
        if (mHandler != null){
            // A null token removes every pending runnable and message, stopping the auto-advance
            // loop.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}

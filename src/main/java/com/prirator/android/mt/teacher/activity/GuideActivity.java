/*
 * Shows onboarding pages in a ViewPager. When the user leaves them, it records which guide version
 * was read and opens MenuActivity or LoginActivity, depending on the stored login state.
 * initGuideViews picks the pages: the full set while the guide flag is false, or else the pages
 * for APPConfiguration's target version when it differs from the stored guideVersion. The user
 * leaves by tapping iv_center on the last page or by dragging while the last page is showing, and
 * both routes go through skip. The position dots exist but stay hidden, because createInit sets
 * hideAll before initDots.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.GuideViewPagerAdapter;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AbstractBaseActivity implements View.OnClickListener {

    private ViewPager                   vp;
    private GuideViewPagerAdapter       vpAdapter;
    private List<View>                  views;

    private ImageView[]                 dots;                 // 引导图片标识数组
    private int                         currentIndex;         // 记录当前选中位置

    private String                      targetVersion;        // 新的引导页版本
    private String                      currentVersion;       // 旧的引导页版本
    private boolean                     hideAll;              // 是否隐藏所有引导点
    private boolean                     guide;                // 判断当前有无guide标识符

    /**
     * True only while the pager reports scroll state 1, which means dragging. onPageScrolled
     * checks it, so settling scrolls do not trigger skip.
     */
    private boolean                     isScrolling     = false;

    /**
     * onPageScrolled fires many times during one drag. Clearing this after the first
     * drag-triggered skip makes sure skip runs only once from that path.
     */
    private boolean                     isGuide         = true;

    @Override
    public void createInit(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_guide, null);
        addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        initGuideViews();
        vpAdapter = new GuideViewPagerAdapter(views);
        vp = (ViewPager) contentView.findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        vp.addOnPageChangeListener(listener);
        // hideAll must be set before initDots, which reads it. With true, the dots are made
        // INVISIBLE and setCurrentDot returns at once.
        hideAll = true;
        initDots();
    }

    /**
     * 初始化引导页
     */
    private void initGuideViews() {
        views = new ArrayList<>();
        // A false guide flag selects the full three-page set, whatever versions are stored.
        guide = PreferencesUtils.getBoolean("guide_info", "guide");

        // 当前引导页版本
        targetVersion = APPConfiguration.getAppGuideVersion();
        currentVersion = PreferencesUtils.getString("guide_info", "guideVersion");

        if (!guide) {
            views.add(LayoutInflater.from(this).inflate(R.layout.item_teacher_guide1, null));
            views.add(LayoutInflater.from(this).inflate(R.layout.item_teacher_guide2, null));
            views.add(LayoutInflater.from(this).inflate(R.layout.item_teacher_guide4, null));
            // Only the last page gets the iv_center listener, so that button is the tap route to
            // skip.
            views.get(views.size() - 1).findViewById(R.id.iv_center).setOnClickListener(this);
        } else {
            // With the guide flag set and matching versions, nothing is added and views stays
            // empty.
            if (targetVersion.equals(currentVersion)) {
                // 版本相等，不加载
            } else {
                // targetVersion must be a decimal integer string, or parseInt throws
                // NumberFormatException. Only version 1 adds pages; any other number leaves views
                // empty.
                int version = Integer.parseInt(targetVersion);
                switch (version) {
                // 后面每次引导页更新时版本号更新，每次更新框架页面需在这里添加新的case
                case 1:
                    views.add(LayoutInflater.from(this).inflate(R.layout.item_teacher_guide_v1_1, null));
                    views.add(LayoutInflater.from(this).inflate(R.layout.item_teacher_guide4, null));
                    views.get(views.size() - 1).findViewById(R.id.iv_center).setOnClickListener(this);
                    break;
                default:
                    break;
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化标识点
     */
    private void initDots() {
        // ll must hold at least views.size() ImageView children, because one dot per page is taken
        // from it by index.
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        dots = new ImageView[views.size()];
        if (hideAll) {
            for (int i = 0; i < views.size(); i++) {
                dots[i] = (ImageView) ll.getChildAt(i);
                dots[i].setVisibility(View.INVISIBLE);
            }
        } else {

            for (int i = 0; i < views.size(); i++) {
                dots[i] = (ImageView) ll.getChildAt(i);
                dots[i].setImageResource(R.drawable.guide_point_unselected);
            }

            // Visible branch: every dot is set to unselected, then dot 0 is marked as the current
            // one.
            currentIndex = 0;
            dots[currentIndex].setImageResource(R.drawable.guide_point_selected);
        }
    }

    /**
     * 设置当前引导页标识点
     */
    private void setCurrentDot(int position) {
        if (hideAll) {
            return;
        }
        // Ignores out-of-range positions and reselecting the current page. With 3 pages, for
        // example, a call with 3, with -1 or with currentIndex does nothing.
        if (position < 0 || position > views.size() - 1 || currentIndex == position) {
            return;
        }

        dots[position].setImageResource(R.drawable.guide_point_selected);
        dots[currentIndex].setImageResource(R.drawable.guide_point_unselected);

        currentIndex = position;
    }

    public ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position equals views.size() - 1 while the last page is the leftmost one on screen.
            // Dragging there, for example on page 2 of 3, calls skip once.
            if (isScrolling && (position == views.size() - 1) && isGuide) {
                skip();
                isGuide = false;
            }
        }

        @Override
        public void onPageSelected(int position) {
            setCurrentDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == 1) {
                isScrolling = true;
            } else {
                isScrolling = false;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_center:
            skip();
            break;
        default:
            break;
        }
    }

    /**
     * 跳过引导画面，准备跳转到相应页面，同时记录当前用户对应版本阅读状态
     */
    private void skip() {
        // The read status is written before navigating. Both branches call finish(), so the guide
        // does not stay on the back stack.
        recordReadStatus();
        boolean loginState = PreferencesUtils.getBoolean("login_infos", "loginState");
        Intent intent = new Intent();
        if (loginState) {
            intent.setClass(this, MenuActivity.class);
            startActivity(intent);
            finish();
        } else {
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 标识当前用户已阅读过当前版本引导页。
     */
    private void recordReadStatus() {
        // The first run sets the guide flag and the version, and later runs only update
        // guideVersion. The next launch with the same target version therefore adds no pages.
        if (!guide) {
            PreferencesUtils.putBoolean("guide", true, "guide_info");
            PreferencesUtils.putString("guideVersion", targetVersion, "guide_info");
        } else {
            PreferencesUtils.putString("guideVersion", targetVersion, "guide_info");
        }
    }

    @Override
    public String getName() {
        return "引导页";
    }

}

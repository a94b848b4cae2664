/*
 * Shows a homework summary and, for each receiving class, a ViewPager page of reply info with a
 * matching tab row built in code. Loading is cache-first: a cached AssignmentInfo from disk is
 * shown at once if there is one. A network request then replaces it and rewrites the cache.
 * mHasCache decides whether offline or failure states replace the screen with an error layout.
 * mClazzs is shared by the tab row, the pager adapter and sameClazzs, and it may only change
 * together with buildTabs and notifyDataSetChanged. The detail button passes fields of the loaded
 * AssignmentInfo to AssignmentDetailActivity as bundle extras.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.teacher.biz.InspectWorkReplyBiz;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.fragment.ClazzReplyInfoFragment;
import com.prirator.android.mt.teacher.model.AnnexFile;
import com.prirator.android.mt.teacher.model.AssignmentInfo;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.view.CustomView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查收作业：作业概要和各接收班级的回复情况。每个班级一页（ClazzReplyInfoFragment），
 * 列表上下滑动时页头随之隐藏或显示（setHeaderVisible）。额外参数 homeworkId。
 */
public class InspectWorkReplyActivity extends AbstractBaseFragmentActivity implements View.OnClickListener {

    /**
     * This is the error text the request reports when the homework no longer exists; it is
     * compared as a string with errorMsg.
     */
    private static final String CODE_HOMEWORK_DELETED = "10004";

    private String mHomeworkId;
    /** 当前显示的作业，作业详情页从中取得它要显示的内容 */
    private AssignmentInfo mInfo;
    private InspectWorkReplyBiz mBiz;
    /**
     * This becomes true once data has been shown, from disk or from the network. While it is true,
     * the offline and failure states leave the shown data in place.
     */
    private boolean mHasCache = false;

    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mRightTv;
    private LinearLayout mHeaderLl;
    private TextView mSubjectTv;
    private TextView mContentTv;
    private TextView mTimeTv;
    private TextView mProgressTv;
    private LinearLayout mTabsLl;
    private ViewPager mViewPager;
    private LinearLayout mLayoutContainer;

    /**
     * These are the classes of the current pages. The adapter reads its count and item ids from
     * this list, so it must match what the pager was last notified about.
     */
    private final List<Clazz> mClazzs = new ArrayList<Clazz>();
    /**
     * The tab views are kept in the same order as mClazzs and are recolored by selectTab.
     */
    private final List<TextView> mTabViews = new ArrayList<TextView>();
    private ClazzPagerAdapter mPagerAdapter;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inspect_work_reply);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        mHeaderLl = (LinearLayout) findViewById(R.id.inspect_work_reply_header_ll);
        mSubjectTv = (TextView) findViewById(R.id.inspect_work_reply_subject_tv);
        mContentTv = (TextView) findViewById(R.id.inspect_work_reply_content_tv);
        mTimeTv = (TextView) findViewById(R.id.inspect_work_reply_time_tv);
        mProgressTv = (TextView) findViewById(R.id.inspect_work_reply_progress_tv);
        mTabsLl = (LinearLayout) findViewById(R.id.inspect_work_reply_tabs_ll);
        mViewPager = (ViewPager) findViewById(R.id.inspect_work_reply_vp);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);

        mTitleTv.setText(getName());
        mRightTv.setText(R.string.act_work_detail);
        mRightTv.setVisibility(View.VISIBLE);
        mBackLl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mProgressTv.setOnClickListener(this);

        mPagerAdapter = new ClazzPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // This keeps the tab highlight in step with swipes and tells the newly selected page once
        // it has a view.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // The page is looked up through FragmentPagerAdapter's tag because the adapter
                // holds no fragment references. The lookup is null for pages not created yet.
                Fragment fragment = mPagerAdapter.getFragment(position);
                if (fragment instanceof ClazzReplyInfoFragment && fragment.getView() != null) {
                    ((ClazzReplyInfoFragment) fragment).onPageSelected();
                }
            }
        });

        mHomeworkId = getIntent().getStringExtra(Constants.Extra.HOMEWORK_ID);
        mBiz = new InspectWorkReplyBiz();
        // 先显示缓存
        AssignmentInfo cache = mBiz.getInfoDiskCache(mHomeworkId);
        if (cache != null) {
            mHasCache = true;
            showAssignmentInfo(cache);
        } else {
            showLoadAnimator();
        }
        // The request runs even when the cache was shown, so the screen and the disk copy get
        // updated.
        requestWorkInfo();
    }

    private void requestWorkInfo() {
        // When offline with data already on screen, nothing changes and no request is made. Only
        // without a cache does the no-network layout appear, and its retry comes back here.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (!mHasCache) {
                showNetNullLayout();
            }
            return;
        }
        mBiz.requestGetWorkInfo(mHomeworkId, new InspectWorkReplyBiz.RequestCallback<AssignmentInfo>() {
            @Override
            public void onResult(final AssignmentInfo info) {
                // The result is handled on the UI thread. The isFinishing check stops updates to a
                // screen that is closing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is ignored, so the cache or loading view stays as it was.
                        if (info == null || isFinishing()) {
                            return;
                        }
                        // The fresh result is written back as JSON so the next visit can show it
                        // from disk at once.
                        mBiz.setInfoDiskCache(mHomeworkId, JSONObject.toJSONString(info));
                        mHasCache = true;
                        showAssignmentInfo(info);
                    }
                });
            }

            @Override
            public void onFailure(final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        // A deletion is handed to the biz together with mHasCache. Other errors
                        // show the failure layout only when nothing is on screen yet.
                        if (CODE_HOMEWORK_DELETED.equals(errorMsg)) {
                            mBiz.onAssignmentInfoDelete(InspectWorkReplyActivity.this, mHasCache, mHomeworkId);
                        } else if (!mHasCache) {
                            showLoadDataFail();
                        }
                    }
                });
            }
        });
    }

    private void showAssignmentInfo(AssignmentInfo info) {
        mInfo = info;
        mSubjectTv.setText(info.getSubject());
        mContentTv.setText(info.getHomeworkTxt());
        // The text row is hidden when the homework text is null or empty.
        mContentTv.setVisibility(info.getHomeworkTxt() == null || info.getHomeworkTxt().isEmpty() ? View.GONE : View.VISIBLE);
        mTimeTv.setText(getString(R.string.act_work_send_time, TimeHelper.getFormateTimeTwo(info.getPublishTime())));

        List<Clazz> clazzs = info.getClazzs();
        // With no classes, the empty layout is shown and the method returns before showDataReady,
        // so the empty view stays visible.
        if (clazzs == null || clazzs.isEmpty()) {
            showNoDataLayout();
            return;
        }
        // 班级没有变化时保留已有的页面
        if (!sameClazzs(clazzs)) {
            // The order matters. mClazzs changes first so that getCount and getItemId read the new
            // list when the adapter is notified. The pager and the highlight are then reset to
            // page 0.
            mClazzs.clear();
            mClazzs.addAll(clazzs);
            buildTabs();
            mPagerAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(0, false);
            selectTab(0);
        }
        showDataReady();
    }

    /**
     * The lists are equal only with the same size and the same classId at each position, where
     * null matches null. For example, [A,B] against [B,A] differs, so a reorder rebuilds the
     * pages.
     */
    private boolean sameClazzs(List<Clazz> clazzs) {
        if (clazzs.size() != mClazzs.size()) {
            return false;
        }
        for (int i = 0; i < clazzs.size(); i++) {
            String newId = clazzs.get(i).getClassId();
            String oldId = mClazzs.get(i).getClassId();
            if (newId == null ? oldId != null : !newId.equals(oldId)) {
                return false;
            }
        }
        return true;
    }

    private void buildTabs() {
        mTabsLl.removeAllViews();
        mTabViews.clear();
        // Each tab gets 15 dp of horizontal padding, converted to pixels.
        int padding = (int) ActivityUtil.dip2px(this, 15);
        for (int i = 0; i < mClazzs.size(); i++) {
            // This final copy of the loop index lets each click listener jump to its own page.
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(mClazzs.get(i).getClassName());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // The value is in sp, the default unit of setTextSize.
            tab.setTextSize(15);
            tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page change listener then recolors the tabs.
                    mViewPager.setCurrentItem(index);
                }
            });
            mTabsLl.addView(tab);
            mTabViews.add(tab);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabViews.size(); i++) {
            // An out-of-range position leaves every tab in the unselected color.
            mTabViews.get(i).setTextColor(getResources().getColor(i == position ? R.color.act_tab_selected : R.color.act_text_main));
        }
    }

    /**
     * 学生列表上下滑动时隐藏或显示页头，让列表有更多空间
     */
    public void setHeaderVisible(boolean visible) {
        mHeaderLl.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_right: {
                // Without a loaded mInfo, only the homework id is sent.
                Bundle bundle = new Bundle();
                bundle.putString(Constants.Extra.HOMEWORK_ID, mHomeworkId);
                // AssignmentDetailBiz 从这些参数读出作业内容
                if (mInfo != null) {
                    bundle.putString("subject", mInfo.getSubject());
                    bundle.putLong("publishTime", mInfo.getPublishTime());
                    bundle.putString("homeworkHtml", mInfo.getHomeworkHtml());
                    bundle.putInt("second", mInfo.getSecond());
                    bundle.putString("mediaFileId", mInfo.getMediaFileId());
                    if (mInfo.getClazzs() != null) {
                        // The lists are copied into ArrayList because Bundle takes only ArrayList
                        // for these putters.
                        bundle.putParcelableArrayList("clazzs", new ArrayList<Clazz>(mInfo.getClazzs()));
                    }
                    if (mInfo.getFileIds() != null) {
                        bundle.putStringArrayList("fileIds", new ArrayList<String>(mInfo.getFileIds()));
                    }
                    if (mInfo.getAnnexFiles() != null) {
                        bundle.putParcelableArrayList("annexFiles", new ArrayList<AnnexFile>(mInfo.getAnnexFiles()));
                    }
                }
                // The detail screen is started for a result so that onActivityResult can pass its
                // outcome on to this screen's caller.
                openActivityForResult(AssignmentDetailActivity.class, bundle, Constants.REQUEST_CODE_HOMEWORK_INFO_DETAIL);
                break;
            }
            case R.id.inspect_work_reply_progress_tv: {
                Bundle bundle = new Bundle();
                bundle.putString(Constants.Extra.HOMEWORK_ID, mHomeworkId);
                openActivity(ReadProgressActivity.class, bundle);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        if (event == Event.ASSIGNMENT_INFO_DELETE) {
            // 作业已被撤回
            mBiz.onAssignmentInfoDelete(this, mHasCache, mHomeworkId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 作业详情页转发或删除后返回
        if (requestCode == Constants.REQUEST_CODE_HOMEWORK_INFO_DETAIL && resultCode == Activity.RESULT_OK) {
            // Only an OK result is propagated; other results leave this activity's result
            // unchanged.
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        // 查看过回复，列表的未读状态可能变化
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void showLoadAnimator() {
        // The overlay container holds one state view at a time, because each show method clears it
        // before adding a view.
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(this, mLayoutContainer));
    }

    private void showDataReady() {
        mLayoutContainer.removeAllViews();
        // It is emptied and hidden once data is shown, which uncovers the header and the pager.
        mLayoutContainer.setVisibility(View.GONE);
    }

    private void showNoDataLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addDataNullView(this, mLayoutContainer, getString(R.string.act_no_clazz)));
    }

    private void showNetNullLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        // Retry shows the loader and calls requestWorkInfo again, which shows this layout again if
        // the device is still offline.
        mLayoutContainer.addView(CustomView.addWifiOffView(this, mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadAnimator();
                requestWorkInfo();
            }
        }));
    }

    private void showLoadDataFail() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(this, mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadAnimator();
                requestWorkInfo();
            }
        }));
    }

    @Override
    public String getName() {
        return getString(R.string.act_inspect_work_reply);
    }

    /**
     * 每个接收班级一页
     */
    private class ClazzPagerAdapter extends FragmentPagerAdapter {

        /**
         * The manager is kept so pages can be found by tag.
         */
        private final FragmentManager mFm;

        ClazzPagerAdapter(FragmentManager fm) {
            super(fm);
            mFm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // A page is created only when FragmentPagerAdapter finds no fragment under the tag for
            // this item id.
            Clazz clazz = mClazzs.get(position);
            return ClazzReplyInfoFragment.newInstance(mHomeworkId, clazz.getClassId(), clazz.getClazzBusinessType());
        }

        @Override
        public int getCount() {
            return mClazzs.size();
        }

        @Override
        public long getItemId(int position) {
            // 班级变化时换新的 Fragment
            String classId = mClazzs.get(position).getClassId();
            // The item id becomes part of the fragment tag, so a different classId at the same
            // position gets a new tag and a new page. The old class's page is not reused. Without
            // a classId, the position is used.
            return classId == null ? position : classId.hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged re-check every page, so pages of
            // classes that left the list are removed.
            return POSITION_NONE;
        }

        /**
         * FragmentPagerAdapter 以 "android:switcher:viewId:itemId" 为 tag 添加页面
         */
        Fragment getFragment(int position) {
            // An out-of-range position returns null, for example a stale position after the class
            // list shrank.
            if (position < 0 || position >= mClazzs.size()) {
                return null;
            }
            // For example, a pager id of 7 and an item id of 42 give the tag
            // "android:switcher:7:42".
            return mFm.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + getItemId(position));
        }
    }
}

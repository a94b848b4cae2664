/*
 * Shows a paged list of meeting info with a pull-down refresh header and a scroll-triggered
 * load-more footer. MeetingInfoBiz fetches the pages and reports back through the IMeetingInfoView
 * callbacks (addNewData, addOldData, requestDataFail, showNoNet, showNoData, showNoMoreLoad).
 * Those callbacks update the list and stop the header or footer animation. An SFLoadingView
 * overlay shows loading, error and empty states while the list has nothing to show. initData
 * relies on the views that initView looks up, and MeetingInfoBiz.refresh is also triggered by new
 * intents and MEETING_REFRESH events.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.activity.interfaces.IMeetingInfoView;
import com.prirator.android.mt.teacher.adapter.MeetingInfoAdapter;
import com.prirator.android.mt.teacher.biz.MeetingInfoBiz;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.MeetingInfo;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.teacher.view.loadview.EndlessRecyclerOnScrollListener;
import com.prirator.android.mt.teacher.view.loadview.FooterWrapRecyclerAdapter;
import com.prirator.android.mt.teacher.view.loadview.RecyclerFooterView;
import com.prirator.android.mt.teacher.view.loadview.SFLoadingView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class MeetingInfoActivity extends AbstractBaseSimpleActivity implements IMeetingInfoView, PtrHandler, SFLoadingView.LoadingRefreshListener {

    private RecyclerView mMeetInfoRv;
    private MeetingInfoAdapter mMeetingInfoAdapter;
    private PtrFrameLayout mPtrFrameLayout;
    private MeetingInfoBiz mMeetingInfoBiz;
    private RecyclerFooterView mRecyclerViewFooter;
    private FooterWrapRecyclerAdapter mAdapter;
    /**
     * Overlay for loading, error and empty states; its retry path goes through doRefresh.
     */
    private SFLoadingView mForegroundLl;


    @Override
    public void initView(Bundle savedInstanceState) {
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.fragment_task_ptr);
        mMeetInfoRv = (RecyclerView) findViewById(R.id.fragment_task_recycle);
        mForegroundLl = (SFLoadingView) findViewById(R.id.sf_load_view);

        mForegroundLl = (SFLoadingView) findViewById(R.id.sf_load_view);
        // Registering this activity makes the overlay's refresh request call doRefresh.
        mForegroundLl.setRefreshListener(this);

    }

    @Override
    public void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mMeetInfoRv.setHasFixedSize(false);
        mMeetInfoRv.setLayoutManager(linearLayoutManager);
        // The inner adapter starts empty and holds the meeting data; the RecyclerView gets the
        // footer-wrapping adapter instead, so data calls go to mMeetingInfoAdapter and footer
        // calls to mAdapter.
        mMeetingInfoAdapter = new MeetingInfoAdapter(this,new ArrayList<MeetingInfo>());
        mAdapter = new FooterWrapRecyclerAdapter(mMeetingInfoAdapter);
        mMeetInfoRv.setAdapter(mAdapter);

        mForegroundLl.showLoading(R.string.try_loading);

        // Must follow creation of mAdapter, because initRvFootView adds the footer to it.
        initRvFootView(linearLayoutManager);
        initPtr();

        // Created after the adapter, footer and header are set up, since its callbacks update all
        // of them.
        mMeetingInfoBiz = new MeetingInfoBiz(this);
        mMeetingInfoBiz.initData();

        // 先清空通知栏
        NotificationBiz.clearAllNotifications();
    }

    private void initPtr() {
        CustomPtrHeader header = new CustomPtrHeader(this);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(this);
    }

    private void initRvFootView(LinearLayoutManager linearLayoutManager) {
        mRecyclerViewFooter = new RecyclerFooterView(this);
        mAdapter.addFooterView(mRecyclerViewFooter);
        // The footer stays hidden until a load-more starts or showNoMoreLoad reveals it.
        mRecyclerViewFooter.setVisibility(View.GONE);

        mMeetInfoRv.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                mRecyclerViewFooter.setVisibility(View.VISIBLE);
                mRecyclerViewFooter.startAnim();
                // Paging is keyed by the adapter's last item id, not by the currentPage number
                // passed in.
                mMeetingInfoBiz.loadMore(mMeetingInfoAdapter.getLastId());

            }

            @Override
            public boolean checkCanLoadMore() {
                // When offline, a toast is shown and loading is refused; otherwise MeetingInfoBiz
                // decides through isCanLoad.
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    DialogMessage.showToastFail(MeetingInfoActivity.this, R.string.common_net_error);
                    return false;
                }
                return mMeetingInfoBiz.isCanLoad();
            }
        });

    }

    @Override
    public int getContentView() {
        return R.layout.activity_meeting_info;
    }

    @Override
    public void onClick(int viewId) {

    }

    @Override
    public String getName() {
        return getString(R.string.meeting_Info);
    }

    @Override
    public void addNewData(List<MeetingInfo> messages) {
        // The first data hides the overlay so the list becomes visible.
        mForegroundLl.setGone();
        if (mAdapter == null) {
            mMeetingInfoAdapter = new MeetingInfoAdapter(this, messages);
        } else {
            // A fresh first page replaces the current items instead of being appended.
            mMeetingInfoAdapter.replaceData(messages);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Jumps back to the top only when there are items, then runs the same refresh as a
        // pull-down.
        if (mMeetingInfoAdapter.getItemCount() > 0) {
            mMeetInfoRv.scrollToPosition(0);
        }
        NotificationBiz.clearAllNotifications();
        mMeetingInfoBiz.refresh("0");
    }

    @Override
    public void addOldData(List<MeetingInfo> messages) {
        // Older items from load-more are appended after the existing ones.
        mMeetingInfoAdapter.addDataAfter(messages);
    }

    @Override
    public void loadFinish() {

    }

    @Override
    public void requestDataFail() {
        // Stops both the header and footer animations, because the failed request may have been
        // either a refresh or a load-more.
        mPtrFrameLayout.refreshComplete();
        mRecyclerViewFooter.loadComplete();
        // With items on screen a toast keeps the list visible; with an empty list the overlay
        // shows the error instead.
        if (mMeetingInfoAdapter.getItemCount() > 0) {
            DialogMessage.showToastFail(this, R.string.load_fail_try_again);
        } else {
            mForegroundLl.showErr(R.string.load_fail_try_again);
        }
    }

    @Override
    public void showNoNet() {
        // Same split as requestDataFail: an empty list gets the overlay message, a filled list
        // gets a toast; the header is stopped in both cases.
        if (mMeetingInfoAdapter == null || mMeetingInfoAdapter.getItemCount() == 0) {
            mForegroundLl.showErr(R.string.wifioff);
            mPtrFrameLayout.refreshComplete();
        } else {
            DialogMessage.showToastFail(this, R.string.common_net_error);
            mPtrFrameLayout.refreshComplete();
        }


    }

    @Override
    public void showNoData() {
        mPtrFrameLayout.refreshComplete();
        // Shows the empty state in the overlay whatever the list currently holds.
        mForegroundLl.showEmpty(R.string.no_meeting_com);
    }

    @Override
    public void refreshFinish() {
        mPtrFrameLayout.refreshComplete();
    }

    @Override
    public void showNoMoreLoad() {
        if (GeneralUtils.isNotNull(mRecyclerViewFooter)) {
            // The "no more" footer is shown only when the list has items, so an empty list gets no
            // footer.
            if (mMeetingInfoAdapter.getItemCount() > 0) {
                mRecyclerViewFooter.setVisibility(View.VISIBLE);
                mRecyclerViewFooter.noMore(R.string.no_more_meeting);
            }
        }
    }

    /**
     * 检查是否可以刷新
     *
     * @param frame
     * @param content
     * @param header
     * @return
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // checkContentCanBePulledDown allows the pull only when the given view is at its top. The
        // RecyclerView is tested directly while visible; otherwise the frame's content view is
        // tested.
        if (mMeetInfoRv.getVisibility() == View.VISIBLE) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMeetInfoRv, header);
        } else {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        // After the base class handles the event, only MEETING_REFRESH triggers work here; every
        // other event is ignored.
        switch (event) {
            case MEETING_REFRESH:
                // 收到会议刷新事件后刷新会议列表
                mMeetingInfoBiz.refresh("0");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The header keeps animating until refreshFinish, requestDataFail, showNoNet or showNoData
        // calls refreshComplete.
        mMeetingInfoBiz.refresh("0");
    }

    @Override
    public void doRefresh() {
        // A retry from the overlay restarts the full initial load rather than a refresh.
        mMeetingInfoBiz.initData();
    }
}

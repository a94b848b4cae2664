/*
 * Shows a list of leave entries that can be pulled down to refresh and scrolled up to load more,
 * with placeholder views for loading, no network, no data and failure. Pull, scroll, item taps,
 * the observer callback, bus events and returning activities all funnel into refresh() or load(),
 * and these hand the request to LeaveManagerBiz. LeaveManagerBiz answers by posting numbered
 * messages to MyHandler on the main thread. isLoading is set before each request and cleared by
 * each handled message, so at most one request is issued at a time. The handler then copies
 * mBiz.mList into the adapter and settles the refresh header and load-more footer.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseListActivity;
import com.prirator.android.mt.teacher.adapter.LeaveManagerAdapter;
import com.prirator.android.mt.teacher.biz.LeaveManagerBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.WebViewFinishEvent;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.LeaveMsgBean;
import com.prirator.android.mt.teacher.model.SecurityTypeMsg;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.view.CustomPtrFooter;
import com.prirator.android.mt.teacher.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.teacher.view.CustomView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * One object serves as its own click, item-click, load-more, pull-to-refresh and observer
 * callback, so each of those paths calls back into the same refresh()/load() methods.
 */
public class LeaveManagerActivity extends AbstractBaseListActivity implements View.OnClickListener,LoadMoreHandler, PtrHandler, AdapterView.OnItemClickListener, Observer{
	private static String TAG = LeaveManagerActivity.class.getSimpleName();
    private ListView mLeaveLv;
    private LoadMoreListViewContainer mLeaveLmLvc;  //加载更多的listview
    private PtrFrameLayout mLeavePfl;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private ImageView mRightIv;
    private LinearLayout mLayoutContainer;
    private LeaveManagerBiz mBiz;
    private LeaveManagerAdapter mAdapter;
    /**
     * Set just before a request is handed to mBiz and cleared by each case of MyHandler, so a
     * second refresh or load in the meantime is ignored.
     */
    private boolean isLoading = false;
    /**
     * Stays true until a message with code 106 or 110 arrives, and while true a 107 failure shows
     * the failure view instead of a toast.
     */
    private boolean isFirstLoading = true;
    private boolean hasUpdateUnread = false;
    /**
     * Created in initData before mBiz, because mBiz takes it and reports its results through it.
     */
    private MyHandler myHandler;


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's read flag travels along with its id, and onActivityResult refreshes the list
        // when the detail screen returns RESULT_OK.
        LeaveMsgBean bean = (LeaveMsgBean) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putString("leave_detail_id", bean.getLeaveId());
        bundle.putInt("status_unread", bean.getIsRead());
        openActivityForResult(LeaveDetailActivity.class, bundle, Constants.REQUEST_CODE_OPEN_LEAVE_DETAIL);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from FTWorkbenchManager only reload the list when they carry a
        // SecurityTypeMsg of the LEAVE type; all other data is ignored.
        if (data instanceof SecurityTypeMsg) {
            SystemNoticeType type = ((SecurityTypeMsg) data).getType();
            if (type.equals(SystemNoticeType.LEAVE)) {
                refresh();
            }
        }
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        // initView must run first, because initData and the listener setup dereference the views
        // it looks up.
        setContentView(R.layout.activity_leave_manager);
        initView();
        initData();
        initLoadMoreListener();
        initRefreshListener();
        initListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared manager and drops queued messages, so neither keeps calling
        // into this finished activity.
        FTWorkbenchManager.getInstance().deleteObserver(this);
        if(myHandler!=null)
            myHandler.removeCallbacksAndMessages(null);
    }


    private void initView() {
        mLeaveLv = getListView();
        mLeaveLmLvc = (LoadMoreListViewContainer) findViewById(R.id.leave_lmlvc);
        mLeavePfl = (PtrFrameLayout) findViewById(R.id.leave_pfl);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mRightIv = (ImageView) findViewById(R.id.iv_right);
    }

    private void initData() {

        // Registered here and removed in onDestroy, since FTWorkbenchManager is a singleton that
        // outlives the activity.
        FTWorkbenchManager.getInstance().addObserver(this);
        mTitleTv.setText(getName());
        mRightIv.setVisibility(View.VISIBLE);
        myHandler = new MyHandler(this);
        mBiz = new LeaveManagerBiz(this, myHandler);
        mAdapter = new LeaveManagerAdapter(this);
        mLeaveLv.setAdapter(mAdapter);
        // With no network at start, only the no-network view is shown and no request is made; its
        // retry button later calls showLoadAnimator and refresh.
        if(!NetworkUtil.isNetworkAvailable(this)) {
            showNetNullLayout();
        }else{
            refresh();
            showLoadAnimator();
        }

    }

    private void refresh() {
        // Resetting the timestamp to 0 makes the next mBiz request start again from the newest
        // entries instead of continuing after the last page.
        mBiz.lastTimeStamp = 0L;
        if (!isLoading) {
            // Offline with rows already shown, the list is kept and only a toast appears; offline
            // with an empty list, the no-network view replaces it. In both cases the pull header
            // is released so it does not spin forever.
            if (NetworkUtil.isNetworkAvailable(this) || mAdapter.getCount() > 0) {
                if (NetworkUtil.isNetworkAvailable(this)) {
                    isLoading = true;
                    mBiz.refresh();
                } else {
                    mLeavePfl.refreshComplete();
                    DialogMessage.showToast(this,R.string.common_net_error);
                }
            } else {
                showNetNullLayout();
                mLeavePfl.refreshComplete();
            }
        }
    }

    private void load() {
        if (!isLoading) {
            // Same three-way choice as refresh(), but the footer is closed with
            // loadMoreFinish(false, true) instead of completing the pull header.
            if (NetworkUtil.isNetworkAvailable(this) || mAdapter.getCount() > 0) {

                if (NetworkUtil.isNetworkAvailable(this)) {
                    isLoading = true;
                    mBiz.load();
                } else {
                    mLeaveLmLvc.loadMoreFinish(false, true);
                    DialogMessage.showToast(this,R.string.common_net_error);
                }
            } else {
                showNetNullLayout();
                mLeaveLmLvc.loadMoreFinish(false, true);

            }
        }
    }

    private void initListener() {
        mBackLl.setOnClickListener(this);
        mLeaveLv.setOnItemClickListener(this); // item点击事件
        mRightIv.setOnClickListener(this);
    }

    /**
     * 加载更多相关初始化
     */
    private void initLoadMoreListener() {
        CustomPtrFooter footer = new CustomPtrFooter(this);
        footer.setNoMoreHistoryTxt(getString(R.string.no_more_leave));
        // Hidden at first, so the footer stays invisible until the load-more container shows it.
        footer.setVisibility(View.GONE);
        mLeaveLmLvc.setLoadMoreView(footer);
        mLeaveLmLvc.setLoadMoreUIHandler(footer);
        mLeaveLmLvc.setLoadMoreHandler(this);
    }

    /**
     * 下拉刷新相关初始化
     */
    private void initRefreshListener() {
        CustomPtrHeader header = new CustomPtrHeader(this);
        mLeavePfl.setHeaderView(header);
        mLeavePfl.addPtrUIHandler(header);
        mLeavePfl.setPtrHandler(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                // A RESULT_OK from the new-leave screen triggers a refresh in onActivityResult.
                openActivityForResult(AddNewLeaveActivity.class, new Bundle(), Constants.REQUEST_CODE_OPEN_ADD_NEW_LEAVE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // hasUpdateUnread starts false and is not changed in this class, so RESULT_OK is set only
        // if it is changed elsewhere.
        if (hasUpdateUnread) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /** 加载等待动画 */
    private void showLoadAnimator() {
        // The container holds exactly one placeholder at a time, so it is cleared before the
        // spinner is added, and the list is hidden behind it.
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLeaveLv.setVisibility(View.GONE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(this,mLayoutContainer));
    }

    /** 数据就绪 */
    private void showDataReady() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
        mLeaveLv.setVisibility(View.VISIBLE);
    }

    /** 没有数据 */
    private void showNoDataLayout() {
        mLayoutContainer.removeAllViews();
        // Unlike showLoadAnimator, neither the container nor the list changes visibility here;
        // only the placeholder inside the container is replaced.
        mLayoutContainer.addView(CustomView.addPullableListDataNullView(this, mLayoutContainer, getString(R.string.has_no_student_ask_fo_leave), R.string.no_more_leave, false));
    }

    /** 无网络状态 */
    private void showNetNullLayout() {
        mLayoutContainer.removeAllViews();
        // The retry click shows the spinner before calling refresh, so checkCanDoRefresh sees the
        // spinner and blocks pulling while that request runs.
        mLayoutContainer.addView(CustomView.addWifiOffView(this,mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadAnimator();
                refresh();
            }
        }));

    }

    /** 加载失败 */
    private void showLoadDataFail() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(this,mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadAnimator();
                refresh();
            }
        }));

    }


    @Override
    public String getName() {
        return getString(R.string.leave_manager);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        load();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

        boolean state = false;

        if (!isLoading) {
            // While the spinner view (iv_loadding) is in the container, the header is hidden and
            // pulling is refused; otherwise pulling is allowed only when the list is scrolled to
            // its top.
            if (mLayoutContainer.findViewById(R.id.iv_loadding) != null) {
                header.setVisibility(View.INVISIBLE);
            } else {
                header.setVisibility(View.VISIBLE);
                state = PtrDefaultHandler.checkContentCanBePulledDown(frame, mLeaveLv, header);
            }
        }

        return state;
    }


    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Both the detail and the new-leave screens cause a reload only on RESULT_OK; a cancelled
        // screen leaves the list as it is.
        switch (reqCode) {
            case Constants.REQUEST_CODE_OPEN_LEAVE_DETAIL:
                if (resCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
            case Constants.REQUEST_CODE_OPEN_ADD_NEW_LEAVE:
                if (resCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
        }

    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        // A regained connection and a local leave change both reload from the first page; every
        // other event is ignored.
        switch (event) {
            case NETWORK_CONNECTED:
                refresh();
                break;
            case REFRESH_LOACAL_LEAVE:
                refresh();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(WebViewFinishEvent event) {
        if (event.getType().equals(SystemNoticeType.LEAVE) && event.isWebViewSuccess()) {
            // Marks one row as read inside the adapter without a network reload, and only for
            // LEAVE pages that finished loading successfully.
            mAdapter.updateItemReadByMsgId(event.getItemId());
        }
    }


    /**
     * Static, and holding the activity only weakly, so queued messages do not keep a destroyed
     * activity alive.
     */
    public static class MyHandler extends Handler {

        private WeakReference<LeaveManagerActivity> mActRef;

        public MyHandler(LeaveManagerActivity act) {
            mActRef = new WeakReference<LeaveManagerActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity has been collected, late results are dropped.
            LeaveManagerActivity act = mActRef.get();

            if (act == null) {
                return;
            }


            switch (msg.what) {
                // Clears both flags, swaps the placeholder for the list, completes the pull header
                // and replaces the adapter data with the whole mBiz.mList.
                case 106:
                    act.isLoading = false;
                    act.isFirstLoading = false;
                    act.showDataReady();
                    /**存在刷新时，上拉可以加载更多的情况*/
                    if (act.mBiz.mList.size() < 15) {
                        // The cube loadMoreFinish arguments are (emptyResult, hasMore): fewer than
                        // 15 items in mList turns load-more off, and 15 or more keeps it on. For
                        // example, 9 items gives (true, false).
                        act.mLeaveLmLvc.loadMoreFinish(true, false);
                    } else {
                        act.mLeaveLmLvc.loadMoreFinish(false, true);
                    }
                    act.mLeavePfl.refreshComplete();
                    // The adapter gets the full mList each time, not just the new page, so mBiz
                    // must hold every loaded entry.
                    act.mAdapter.setDataList(act.mBiz.mList);
                    break;

                case 107:
                    // The failure view appears only on a first load with an empty adapter; after
                    // that, existing rows stay and a toast is shown.
                    act.isLoading = false;
                    act.mLeavePfl.refreshComplete();
                    act.mLeaveLmLvc.loadMoreFinish(false, true);
                    if (act.isFirstLoading) {
                        if (act.mAdapter.isEmpty()) {
                            act.showLoadDataFail();
                        }
                    } else {
                        DialogMessage.showToast(act,R.string.load_fail_try_again);
                    }
                    break;

                case 108:
                    // Handled like 106, but it neither completes the pull header nor clears
                    // isFirstLoading.
                    act.isLoading = false;
                    act.showDataReady();
                    /**存在刷新时，上拉可以加载更多的情况*/
                    if (act.mBiz.mList.size() < 15) {
                        act.mLeaveLmLvc.loadMoreFinish(true, false);
                    } else {
                        act.mLeaveLmLvc.loadMoreFinish(false, true);
                    }
                    act.mAdapter.setDataList(act.mBiz.mList);
                    break;

                case 109:
                    act.isLoading = false;
                    DialogMessage.showToast(act, R.string.load_fail_try_again);
                    // Always shows a toast, and also the failure view when no rows are present;
                    // load-more stays enabled so the user can try again.
                    if (act.mAdapter.isEmpty()) {
                        act.showLoadDataFail();
                    }
                    act.mLeaveLmLvc.loadMoreFinish(false, true);
                    break;

                case 110:
                    act.isLoading = false;
                    act.isFirstLoading = false;
                    // The no-data view replaces the placeholder only when the adapter is empty, so
                    // rows already shown are kept.
                    if (act.mAdapter.isEmpty()) {
                        act.showNoDataLayout();
                    }
                    // mBiz.currentType decides which control to release: 0 closes the load-more
                    // footer with no further pages, 1 completes the pull header.
                    if (act.mBiz.currentType == 0) {
                        act.mLeaveLmLvc.loadMoreFinish(true, false);
                    }
                    if (act.mBiz.currentType == 1) {
                        act.mLeavePfl.refreshComplete();
                    }
                    break;

                default:
                    break;
            }
        }

    }
}

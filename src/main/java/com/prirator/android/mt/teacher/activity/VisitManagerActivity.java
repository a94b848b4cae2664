/*
 * Shows the user's visit entries in a pull-to-refresh list that has a load-more footer. refresh()
 * and load() check isLoading and the network, then ask VisitManagerBiz for data. The biz answers
 * through MyHandler, which clears isLoading, sets the overlay in mLayoutContainer (loading, empty,
 * offline or failed), sets the footer and pull state, and gives mBiz.mList to the adapter. A list
 * reload is also started by INVITED notices from FTWorkbenchManager, network-connected and
 * local-visit events, and RESULT_OK from the detail or new-visit screens. Items marked read here
 * set hasUpdateUnread, which becomes RESULT_OK when the user leaves.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseListActivity;
import com.prirator.android.mt.teacher.adapter.VisitManagerAdapter;
import com.prirator.android.mt.teacher.biz.VisitManagerBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.WebViewFinishEvent;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.SecurityTypeMsg;
import com.prirator.android.mt.teacher.model.VisitMsgBean;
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
 * 我的来访列表：下拉刷新、上拉加载。VisitManagerBiz 通过 MyHandler 消息 106~110 回报结果
 * （与 LeaveManagerActivity 相同的约定）。右上角新建来访，点击条目进入来访详情。
 */
public class VisitManagerActivity extends AbstractBaseListActivity implements View.OnClickListener, LoadMoreHandler,
        PtrHandler, AdapterView.OnItemClickListener, Observer {

    private ListView mVisitLv;
    private LoadMoreListViewContainer mVisitLmLvc;
    private PtrFrameLayout mVisitPfl;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mRightTv;
    private LinearLayout mLayoutContainer;
    private VisitManagerBiz mBiz;
    private VisitManagerAdapter mAdapter;
    /**
     * Gates every request: set just before mBiz.refresh() or mBiz.load() and cleared in each
     * MyHandler case. While it is true, refresh, load and pull-down all do nothing.
     */
    private boolean isLoading = false;
    /**
     * Stays true until the first refresh succeeds or returns nothing. While it is true, a failed
     * refresh shows the full-screen retry view instead of a toast.
     */
    private boolean isFirstLoading = true;
    /** 详情页返回后需要通知工作台刷新未读数 */
    private boolean hasUpdateUnread = false;
    /**
     * Holds only a weak reference to this activity. onDestroy clears its queued messages.
     */
    private MyHandler myHandler;

    /**
     * initView must run before initData, because initData writes to the title views and attaches
     * the adapter to the list. initData may already start a refresh before the pull and load-more
     * handlers are installed.
     */
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_visit_manager);
        initView();
        initData();
        initLoadMoreListener();
        initRefreshListener();
        initListener();
    }

    private void initView() {
        mVisitLv = getListView();
        mVisitLmLvc = (LoadMoreListViewContainer) findViewById(R.id.visit_lmlvc);
        mVisitPfl = (PtrFrameLayout) findViewById(R.id.visit_pfl);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mRightTv = (TextView) findViewById(R.id.tv_right);
    }

    private void initData() {
        // Registered here and removed in onDestroy, so update() only runs while this screen
        // exists.
        FTWorkbenchManager.getInstance().addObserver(this);
        mTitleTv.setText(getName());
        mRightTv.setText(R.string.act_new);
        mRightTv.setVisibility(View.VISIBLE);
        myHandler = new MyHandler(this);
        mBiz = new VisitManagerBiz(this, myHandler);
        mAdapter = new VisitManagerAdapter(this);
        mVisitLv.setAdapter(mAdapter);
        // Offline at start, the retry view is shown at once and no request is made. Its click
        // shows the loading view and refreshes.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNetNullLayout();
        } else {
            refresh();
            showLoadAnimator();
        }
    }

    private void initListener() {
        mBackLl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mVisitLv.setOnItemClickListener(this);
    }

    private void initLoadMoreListener() {
        // The footer starts hidden. Its "no more" text appears once loadMoreFinish reports that no
        // pages are left.
        CustomPtrFooter footer = new CustomPtrFooter(this);
        footer.setNoMoreHistoryTxt(getString(R.string.act_no_more_visit));
        footer.setVisibility(View.GONE);
        mVisitLmLvc.setLoadMoreView(footer);
        mVisitLmLvc.setLoadMoreUIHandler(footer);
        mVisitLmLvc.setLoadMoreHandler(this);
    }

    private void initRefreshListener() {
        CustomPtrHeader header = new CustomPtrHeader(this);
        mVisitPfl.setHeaderView(header);
        mVisitPfl.addPtrUIHandler(header);
        mVisitPfl.setPtrHandler(this);
    }

    private void refresh() {
        // The timestamp is reset even when the request is skipped below.
        mBiz.lastTimeStamp = 0L;
        if (!isLoading) {
            // Three cases. Online: request. Offline with rows already shown: keep them, stop the
            // pull animation and toast. Offline with an empty list: replace everything with the
            // offline view.
            if (NetworkUtil.isNetworkAvailable(this) || mAdapter.getCount() > 0) {
                if (NetworkUtil.isNetworkAvailable(this)) {
                    isLoading = true;
                    mBiz.refresh();
                } else {
                    mVisitPfl.refreshComplete();
                    DialogMessage.showToast(this, R.string.common_net_error);
                }
            } else {
                showNetNullLayout();
                mVisitPfl.refreshComplete();
            }
        }
    }

    /**
     * Works like refresh without touching lastTimeStamp. loadMoreFinish(false, true) means the
     * result is not empty and more may follow, so the footer lets the user try again.
     */
    private void load() {
        if (!isLoading) {
            if (NetworkUtil.isNetworkAvailable(this) || mAdapter.getCount() > 0) {
                if (NetworkUtil.isNetworkAvailable(this)) {
                    isLoading = true;
                    mBiz.load();
                } else {
                    mVisitLmLvc.loadMoreFinish(false, true);
                    DialogMessage.showToast(this, R.string.common_net_error);
                }
            } else {
                showNetNullLayout();
                mVisitLmLvc.loadMoreFinish(false, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item, such as a header or footer row, is ignored.
        VisitMsgBean bean = (VisitMsgBean) parent.getItemAtPosition(position);
        if (bean == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Constants.Extra.VISIT_DETAIL_ID, bean.getAccessId());
        // The current read flag goes to the detail screen. A RESULT_OK from it triggers a reload
        // in onActivityResult.
        bundle.putInt(Constants.Extra.STATUS_UNREAD, bean.getIsRead());
        openActivityForResult(VisitDetailActivity.class, bundle, Constants.REQUEST_CODE_OPEN_VISIT_DETAIL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                openActivityForResult(AddNewVisitActivity.class, new Bundle(), Constants.REQUEST_CODE_OPEN_ADD_NEW_VISIT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without an item marked read, no result is set, so the caller receives the default
        // cancelled result.
        if (hasUpdateUnread) {
            setResult(Activity.RESULT_OK);
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only SecurityTypeMsg notices of type INVITED matter. The reload is posted to the UI
        // thread because the thread that notifies observers is not known here and refresh touches
        // views.
        if (data instanceof SecurityTypeMsg) {
            SystemNoticeType type = ((SecurityTypeMsg) data).getType();
            if (SystemNoticeType.INVITED.equals(type)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        // Reconnecting and a local-visit change both reload from the first page.
        switch (event) {
            case NETWORK_CONNECTED:
            case REFRESH_LOACAL_VISIT:
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * 详情页加载成功后，只把对应条目标记为已读
     */
    public void onEventMainThread(WebViewFinishEvent event) {
        // Only successful INVITED detail loads count. The adapter marks that one item read in
        // place, with no network reload.
        if (SystemNoticeType.INVITED.equals(event.getType()) && event.isWebViewSuccess()) {
            mAdapter.updateItemReadByMsgId(event.getItemId());
            hasUpdateUnread = true;
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        switch (reqCode) {
            case Constants.REQUEST_CODE_OPEN_VISIT_DETAIL:
            case Constants.REQUEST_CODE_OPEN_ADD_NEW_VISIT:
                // Both child screens cause a reload only when they finish with RESULT_OK.
                if (resCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer and drops queued biz results, so no callback reaches this
        // activity after destruction.
        FTWorkbenchManager.getInstance().deleteObserver(this);
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The loading view contains iv_loadding, and checkCanDoRefresh looks for it to block pull-down
     * while this overlay is shown.
     */
    private void showLoadAnimator() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(this, mLayoutContainer));
    }

    /**
     * Clears the overlay so the list underneath can be seen.
     */
    private void showDataReady() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
        mVisitLv.setVisibility(View.VISIBLE);
    }

    private void showNoDataLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addPullableListDataNullView(this, mLayoutContainer,
                getString(R.string.act_no_visit), R.string.act_no_more_visit, false));
    }

    private void showNetNullLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(this, mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadAnimator();
                refresh();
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
                refresh();
            }
        }));
    }

    @Override
    public String getName() {
        return getString(R.string.act_visit_manager);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        load();
    }

    /**
     * Refuses a pull while a request runs. While the loading overlay is present it also hides the
     * header, so none shows over the spinner. Otherwise it uses the library's standard check on
     * whether the list is scrolled to the top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        boolean state = false;
        if (!isLoading) {
            if (mLayoutContainer.findViewById(R.id.iv_loadding) != null) {
                header.setVisibility(View.INVISIBLE);
            } else {
                header.setVisibility(View.VISIBLE);
                state = PtrDefaultHandler.checkContentCanBePulledDown(frame, mVisitLv, header);
            }
        }
        return state;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    /**
     * 接收 VisitManagerBiz 的结果：106 刷新成功，107 刷新失败，108 加载成功，109 加载失败，110 无数据
     */
    public static class MyHandler extends Handler {

        /**
         * A weak reference lets a finished activity be collected even while messages are still
         * queued.
         */
        private WeakReference<VisitManagerActivity> mActRef;

        public MyHandler(VisitManagerActivity act) {
            mActRef = new WeakReference<VisitManagerActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After the activity is gone, late results are dropped.
            VisitManagerActivity act = mActRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case Constants.WHAT_REFRESH_INVITED_SUCCESS:
                    act.isLoading = false;
                    act.isFirstLoading = false;
                    act.showDataReady();
                    // mList holding fewer rows than LOAD_DEFAULT_ROW is taken as the last page:
                    // loadMoreFinish(true, false) shows the "no more" footer. Otherwise the footer
                    // stays ready for another page.
                    if (act.mBiz.mList.size() < Constants.LOAD_DEFAULT_ROW) {
                        act.mVisitLmLvc.loadMoreFinish(true, false);
                    } else {
                        act.mVisitLmLvc.loadMoreFinish(false, true);
                    }
                    act.mVisitPfl.refreshComplete();
                    // The adapter receives the biz's list itself, after the footer and pull state
                    // have been updated.
                    act.mAdapter.setDataList(act.mBiz.mList);
                    break;
                case Constants.WHAT_REFRESH_INVITED_FAIL:
                    act.isLoading = false;
                    act.mVisitPfl.refreshComplete();
                    act.mVisitLmLvc.loadMoreFinish(false, true);
                    // A failure before any success, with nothing shown, puts up the retry view.
                    // Later failures only toast and keep the rows on screen.
                    if (act.isFirstLoading) {
                        if (act.mAdapter.isEmpty()) {
                            act.showLoadDataFail();
                        }
                    } else {
                        DialogMessage.showToast(act, R.string.load_fail_try_again);
                    }
                    break;
                case Constants.WHAT_LOAD_INVITED_SUCCESS:
                    act.isLoading = false;
                    act.showDataReady();
                    if (act.mBiz.mList.size() < Constants.LOAD_DEFAULT_ROW) {
                        act.mVisitLmLvc.loadMoreFinish(true, false);
                    } else {
                        act.mVisitLmLvc.loadMoreFinish(false, true);
                    }
                    act.mAdapter.setDataList(act.mBiz.mList);
                    break;
                case Constants.WHAT_LOAD_INVITED_FAIL:
                    act.isLoading = false;
                    DialogMessage.showToast(act, R.string.load_fail_try_again);
                    // A failed page load over an empty list also falls back to the retry view, and
                    // the footer stays retryable.
                    if (act.mAdapter.isEmpty()) {
                        act.showLoadDataFail();
                    }
                    act.mVisitLmLvc.loadMoreFinish(false, true);
                    break;
                case Constants.WHAT_GET_INVITED_NULL:
                    act.isLoading = false;
                    act.isFirstLoading = false;
                    // The empty view appears only when nothing is shown yet. Rows from earlier
                    // pages stay.
                    if (act.mAdapter.isEmpty()) {
                        act.showNoDataLayout();
                    }
                    // currentType tells which request came back empty. The handler treats 0 as a
                    // load (footer set to no more) and 1 as a refresh (pull animation ended).
                    if (act.mBiz.currentType == 0) {
                        act.mVisitLmLvc.loadMoreFinish(true, false);
                    }
                    if (act.mBiz.currentType == 1) {
                        act.mVisitPfl.refreshComplete();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Shows a paged list of internal messages with pull-to-refresh for newer items and load-more for
 * older ones. Requests go to SubMsgBiz, which posts results as Message codes to the static
 * MyHandler; the handler holds the activity weakly and dispatches to the success, failure and
 * empty-result methods. One isLoading flag keeps refresh and load from overlapping, and each
 * result method clears it. mLayoutContainer shows one overlay at a time (loading, offline, failure
 * or no data) and is hidden once data arrives; while its loading view is present, pull-to-refresh
 * is refused.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseListActivity;
import com.prirator.android.mt.teacher.adapter.SubMsgAdapter;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.SubMsgBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.SubMsgDataManager;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.SubMsg;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 内部消息（订阅消息）列表。打开即拉取最新消息（SubMsgBiz 刷新时清除通知栏并把工作台未读清零），
 * 上拉加载更早的消息。列表中以上次看过的最新消息时间为界显示“以下为历史消息”分隔线。
 */
public class SubMsgActivity extends AbstractBaseListActivity implements View.OnClickListener, LoadMoreHandler,
        PtrHandler {

    private ListView mSubMsgLv;
    private LoadMoreListViewContainer mSubMsgLmLvc;
    private PtrFrameLayout mSubMsgPfl;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private LinearLayout mLayoutContainer;
    private SubMsgBiz mBiz;
    private SubMsgAdapter mAdapter;
    private MyHandler myHandler;
    /**
     * True from the moment a refresh or load is sent until a result message arrives; while set,
     * further refresh, load and pull requests are ignored.
     */
    private boolean isLoading = false;
    /**
     * Only the first result sets the load-more footer state; later refreshes prepend newer items
     * and leave the footer alone.
     */
    private boolean isFirstLoading = true;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sub_msg);
        mSubMsgLv = getListView();
        mSubMsgLmLvc = (LoadMoreListViewContainer) findViewById(R.id.sub_msg_lmlvc);
        mSubMsgPfl = (PtrFrameLayout) findViewById(R.id.sub_msg_pfl);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(getName());
        mBackLl.setOnClickListener(this);

        myHandler = new MyHandler(this);
        mBiz = new SubMsgBiz(myHandler);
        mAdapter = new SubMsgAdapter(this, new ArrayList<SubMsg>(),
                SubMsgDataManager.getInstance().getLocalSubMsgTime());
        mSubMsgLv.setAdapter(mAdapter);

        CustomPtrFooter footer = new CustomPtrFooter(this);
        // Text for the end-of-history state, used when loadMoreFinish is called with an empty
        // result and no more data.
        footer.setNoMoreHistoryTxt(getString(R.string.act_no_more_sub_msg));
        footer.setVisibility(View.GONE);
        mSubMsgLmLvc.setLoadMoreView(footer);
        mSubMsgLmLvc.setLoadMoreUIHandler(footer);
        mSubMsgLmLvc.setLoadMoreHandler(this);

        CustomPtrHeader header = new CustomPtrHeader(this);
        mSubMsgPfl.setHeaderView(header);
        mSubMsgPfl.addPtrUIHandler(header);
        mSubMsgPfl.setPtrHandler(this);

        // On first open without network the offline overlay with its retry button is shown instead
        // of sending a request.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNetNullLayout();
        } else {
            showLoadAnimator();
            refresh();
        }
    }

    private void refresh() {
        // Skipped while any request is outstanding, so a pull, an event and the retry button
        // cannot start overlapping refreshes.
        if (isLoading) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(this)) {
            isLoading = true;
            mBiz.refreshSubMsg();
        } else {
            // The pull header must be released even though no request was sent; items already
            // listed stay and only a toast is shown, otherwise the offline overlay replaces the
            // empty list.
            mSubMsgPfl.refreshComplete();
            if (mAdapter.getCount() > 0) {
                DialogMessage.showToast(this, R.string.common_net_error);
            } else {
                showNetNullLayout();
            }
        }
    }

    private void load() {
        if (isLoading) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(this)) {
            isLoading = true;
            mBiz.loadSubMsg();
        } else {
            // Finished with more still available, so the user can trigger load-more again once
            // back online.
            mSubMsgLmLvc.loadMoreFinish(false, true);
            DialogMessage.showToast(this, R.string.common_net_error);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 正在看内部消息，通知栏里的同类通知无需保留
        NotificationBiz.clearAllNotifications();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // 返回工作台时刷新内部消息的未读标记
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        switch (event) {
            // A new-message event or network recovery both trigger refresh, which ignores them
            // while a request is still in flight.
            case HAS_SUB_MSG:
            case NETWORK_CONNECTED:
                refresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (myHandler != null) {
            // Drops result messages still queued, so no result method runs after the activity is
            // destroyed.
            myHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void onRefreshSuccess() {
        isLoading = false;
        showDataReady();
        List<SubMsg> datas = mBiz.getNewDatas();
        // Newer messages are prepended, and the adapter gets its own ArrayList copy of
        // getNewDatas.
        mAdapter.addHeadDatas(new ArrayList<SubMsg>(datas));
        mSubMsgPfl.refreshComplete();
        if (isFirstLoading) {
            isFirstLoading = false;
            // A first page with fewer rows than LOAD_DEFAULT_ROW marks the history as exhausted; a
            // full page leaves load-more enabled with more available.
            if (datas.size() < Constants.LOAD_DEFAULT_ROW) {
                mSubMsgLmLvc.loadMoreFinish(true, false);
            } else {
                mSubMsgLmLvc.loadMoreFinish(false, true);
            }
        }
    }

    private void onLoadSuccess() {
        isLoading = false;
        showDataReady();
        List<SubMsg> datas = mBiz.getNewDatas();
        // Older messages are appended; a short page ends paging the same way as the first refresh.
        mAdapter.addFooterDatas(datas);
        if (datas.size() < Constants.LOAD_DEFAULT_ROW) {
            mSubMsgLmLvc.loadMoreFinish(true, false);
        } else {
            mSubMsgLmLvc.loadMoreFinish(false, true);
        }
    }

    private void onRefreshFail() {
        isLoading = false;
        mSubMsgPfl.refreshComplete();
        // Load-more is reset to available so a failed refresh does not leave the footer in a
        // finished state.
        mSubMsgLmLvc.loadMoreFinish(false, true);
        // With nothing listed, the failure overlay and its retry button replace the list; with
        // items already shown, only a toast appears.
        if (mAdapter.isEmpty()) {
            showLoadDataFail();
        } else {
            DialogMessage.showToast(this, R.string.load_fail_try_again);
        }
    }

    private void onLoadFail() {
        isLoading = false;
        DialogMessage.showToast(this, R.string.load_fail_try_again);
        mSubMsgLmLvc.loadMoreFinish(false, true);
    }

    private void onDataNull() {
        isLoading = false;
        // Cleared here too, so a later non-empty refresh does not reset the footer after an empty
        // first result.
        isFirstLoading = false;
        // CURRENT_LOAD_TYPE tells which request came back empty: an empty load ends paging, while
        // an empty refresh only releases the pull header.
        if (mBiz.CURRENT_LOAD_TYPE == SubMsgBiz.LOAD_TYPE) {
            mSubMsgLmLvc.loadMoreFinish(true, false);
        } else {
            mSubMsgPfl.refreshComplete();
        }
        if (mAdapter.isEmpty()) {
            showNoDataLayout();
        }
    }

    private void showLoadAnimator() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        // Each show method clears the container first, so only one overlay view is present at a
        // time.
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(this, mLayoutContainer));
    }

    private void showDataReady() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
    }

    private void showNoDataLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addPullableListDataNullView(this, mLayoutContainer,
                getString(R.string.sub_msg_null), R.string.act_no_more_sub_msg, false));
    }

    private void showNetNullLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(this, mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loader first; refresh then checks the network again and, with
                // the list still empty, brings this overlay back if offline.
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
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        load();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if (isLoading) {
            return false;
        }
        // While the full-screen loading view (found by its iv_loadding id) is in the container,
        // pulling is refused and the header hidden so it does not appear over the loader.
        if (mLayoutContainer.findViewById(R.id.iv_loadding) != null) {
            header.setVisibility(View.INVISIBLE);
            return false;
        }
        header.setVisibility(View.VISIBLE);
        // Otherwise a pull starts only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mSubMsgLv, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    @Override
    public String getName() {
        return getString(R.string.act_sub_msg);
    }

    /**
     * 接收 SubMsgBiz 的结果消息
     */
    public static class MyHandler extends Handler {

        /**
         * The weak reference lets a finished activity be collected while messages are still
         * queued; handleMessage then drops them.
         */
        private WeakReference<SubMsgActivity> mActRef;

        public MyHandler(SubMsgActivity act) {
            mActRef = new WeakReference<SubMsgActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SubMsgActivity act = mActRef.get();
            if (act == null) {
                return;
            }
            // Each what code from SubMsgBiz maps to one result method; unknown codes are ignored.
            switch (msg.what) {
                case SubMsgBiz.REFRESH_SUB_MESSAGE_SUCCESS:
                    act.onRefreshSuccess();
                    break;
                case SubMsgBiz.LOAD_SUB_MESSAGE_SUCCESS:
                    act.onLoadSuccess();
                    break;
                case SubMsgBiz.REFRESH_SUB_MESSAGE_FAIL:
                    act.onRefreshFail();
                    break;
                case SubMsgBiz.LOAD_SUB_MESSAGE_FAIL:
                    act.onLoadFail();
                    break;
                case SubMsgBiz.GET_SUB_MESSAGE_NULL:
                    act.onDataNull();
                    break;
                default:
                    break;
            }
        }
    }
}

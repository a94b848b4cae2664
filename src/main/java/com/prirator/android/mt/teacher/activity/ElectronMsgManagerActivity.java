/*
 * Lists electronic messages with pull-to-refresh and load-more, always loading from the network
 * through ElectronMsgBiz with no cached list shown first. A successful refresh replaces the whole
 * adapter list, and a successful load appends a page. hasBrandClass shows or hides the "new"
 * button in the title bar. A refresh also starts when the detail or new-message screen returns
 * RESULT_OK, when FTWorkbenchManager sends an ELECTRONMESSAGE notice, and when the network
 * reconnects. isLoading allows only one request at a time. isFirstLoading chooses between the
 * full-screen failure view and a toast.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseListActivity;
import com.prirator.android.mt.teacher.adapter.ElectronMsgManagerAdapter;
import com.prirator.android.mt.teacher.biz.ElectronMsgBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.WebViewFinishEvent;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.ElectronMessage;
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

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 电子告知书（班牌短信）列表。有班牌班级权限时可在右上角新建告知书；点击条目进入详情。
 */
public class ElectronMsgManagerActivity extends AbstractBaseListActivity implements View.OnClickListener,
        LoadMoreHandler, PtrHandler, AdapterView.OnItemClickListener, Observer, ElectronMsgBiz.QueryElectronMsgCallBack {

    private ListView mMsgLv;
    private LoadMoreListViewContainer mMsgLmLvc;
    private PtrFrameLayout mMsgPfl;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mRightTv;
    private LinearLayout mLayoutContainer;
    private ElectronMsgBiz mBiz;
    private ElectronMsgManagerAdapter mAdapter;
    /**
     * True from the start of a biz request until any callback. refresh(), load() and
     * checkCanDoRefresh refuse to work while it is set.
     */
    private boolean isLoading = false;
    /**
     * Cleared only by a successful refresh. A failed first refresh on an empty list therefore
     * shows the full-screen retry view.
     */
    private boolean isFirstLoading = true;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_electron_msg_manager);
        mMsgLv = getListView();
        mMsgLmLvc = (LoadMoreListViewContainer) findViewById(R.id.electron_msg_lmlvc);
        mMsgPfl = (PtrFrameLayout) findViewById(R.id.electron_msg_pfl);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        mTitleTv.setText(getName());
        mRightTv.setText(R.string.act_new);
        // 有班牌班级权限后才显示
        mRightTv.setVisibility(View.GONE);

        // Removed in onDestroy. update() runs refresh() on the UI thread.
        FTWorkbenchManager.getInstance().addObserver(this);
        mBiz = new ElectronMsgBiz(this);
        mAdapter = new ElectronMsgManagerAdapter(this);
        mMsgLv.setAdapter(mAdapter);

        CustomPtrFooter footer = new CustomPtrFooter(this);
        footer.setNoMoreHistoryTxt(getString(R.string.act_no_more_electron_msg));
        footer.setVisibility(View.GONE);
        mMsgLmLvc.setLoadMoreView(footer);
        mMsgLmLvc.setLoadMoreUIHandler(footer);
        mMsgLmLvc.setLoadMoreHandler(this);

        CustomPtrHeader header = new CustomPtrHeader(this);
        mMsgPfl.setHeaderView(header);
        mMsgPfl.addPtrUIHandler(header);
        mMsgPfl.setPtrHandler(this);

        mBackLl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mMsgLv.setOnItemClickListener(this);

        // When online, the refresh request starts and the loading overlay is shown. The overlay
        // stops pull-to-refresh until a callback removes it.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNetNullLayout();
        } else {
            refresh();
            showLoadAnimator();
        }
    }

    /**
     * Ignored while a request is running. When offline it stops the header, and it keeps existing
     * rows with a toast or shows the offline view when the list is empty.
     */
    private void refresh() {
        if (isLoading) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(this)) {
            isLoading = true;
            mBiz.refresh();
        } else {
            mMsgPfl.refreshComplete();
            if (mAdapter.getCount() > 0) {
                DialogMessage.showToast(this, R.string.common_net_error);
            } else {
                showNetNullLayout();
            }
        }
    }

    /**
     * When offline, the footer stays able to load, so scrolling to the end again retries.
     */
    private void load() {
        if (isLoading) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(this)) {
            isLoading = true;
            mBiz.load();
        } else {
            mMsgLmLvc.loadMoreFinish(false, true);
            DialogMessage.showToast(this, R.string.common_net_error);
        }
    }

    @Override
    public void refreshElectronMsgSuccess(List<ElectronMessage> newDatas) {
        isLoading = false;
        isFirstLoading = false;
        mMsgPfl.refreshComplete();
        if (newDatas == null || newDatas.isEmpty()) {
            mAdapter.removeAllData();
            showNoDataLayout();
            mMsgLmLvc.loadMoreFinish(true, false);
            return;
        }
        showDataReady();
        mAdapter.setDataList(newDatas);
        if (newDatas.size() < Constants.LOAD_DEFAULT_ROW) {
            mMsgLmLvc.loadMoreFinish(true, false);
        } else {
            mMsgLmLvc.loadMoreFinish(false, true);
        }
    }

    @Override
    public void loadElectronMsgSuccess(List<ElectronMessage> newDatas, boolean eof) {
        isLoading = false;
        mAdapter.addToTail(newDatas);
        // Paging ends when the biz reports eof or returns no rows. A short page that is not empty,
        // without eof, still leaves the footer able to load more.
        boolean noMore = eof || newDatas == null || newDatas.isEmpty();
        mMsgLmLvc.loadMoreFinish(noMore, !noMore);
    }

    @Override
    public void refreshElectronMsgFail() {
        isLoading = false;
        mMsgPfl.refreshComplete();
        mMsgLmLvc.loadMoreFinish(false, true);
        // The full-screen failure view appears only when nothing has loaded yet and the list is
        // empty; otherwise rows stay and a toast is shown.
        if (isFirstLoading && mAdapter.isEmpty()) {
            showLoadDataFail();
        } else {
            DialogMessage.showToast(this, R.string.load_fail_try_again);
        }
    }

    @Override
    public void loadElectronMsgFail() {
        // The footer is left with more to load, so the same page can be requested again.
        isLoading = false;
        DialogMessage.showToast(this, R.string.load_fail_try_again);
        mMsgLmLvc.loadMoreFinish(false, true);
    }

    @Override
    public void hasBrandClass(boolean hasPerm) {
        // Called by the biz after it checks permission; the button is hidden in createInit until
        // this runs.
        mRightTv.setVisibility(hasPerm ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ElectronMessage msg = (ElectronMessage) parent.getItemAtPosition(position);
        // No item at this position means the tap is ignored.
        if (msg == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Constants.Extra.ELECTRON_MSG_ID, msg.getId());
        // The message's status value is sent under the STATUS_UNREAD key for the detail screen.
        bundle.putInt(Constants.Extra.STATUS_UNREAD, msg.getMsgStatus());
        openActivityForResult(ElectronMsgDetailActivity.class, bundle, Constants.REQUEST_CODE_OPEN_ELECTRON_MSG_DETAIL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Checks the biz permission flag again, so a tap does nothing unless the
                // permission is set.
                if (mBiz.hasElectronMsgPerm) {
                    openActivityForResult(AddNewElectronMsgActivity.class, new Bundle(),
                            Constants.REQUEST_CODE_OPEN_ADD_NEW_ELECTRON_MSG);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning RESULT_OK from the detail or new-message screen reloads the list. Other
        // results and request codes leave it as it is.
        switch (requestCode) {
            case Constants.REQUEST_CODE_OPEN_ELECTRON_MSG_DETAIL:
            case Constants.REQUEST_CODE_OPEN_ADD_NEW_ELECTRON_MSG:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The notice type is checked before posting to the UI thread, so other notices post no
        // work.
        if (data instanceof SecurityTypeMsg
                && SystemNoticeType.ELECTRONMESSAGE.equals(((SecurityTypeMsg) data).getType())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        // A reconnect refreshes the list; the isLoading guard drops the call if a request is
        // already running.
        if (event == Event.NETWORK_CONNECTED) {
            refresh();
        }
    }

    /**
     * 详情页加载成功后把对应条目标记为已读
     */
    public void onEventMainThread(WebViewFinishEvent event) {
        // Events for other notice types, or for a page that failed to load, are ignored.
        if (SystemNoticeType.ELECTRONMESSAGE.equals(event.getType()) && event.isWebViewSuccess()) {
            mAdapter.updateItemReadByMsgId(event.getItemId());
        }
    }

    @Override
    protected void onDestroy() {
        // Removed here so FTWorkbenchManager no longer holds or notifies this activity after it is
        // destroyed.
        FTWorkbenchManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Each overlay helper empties mLayoutContainer first, so only one of loading, empty, offline
     * or failure views is visible.
     */
    private void showLoadAnimator() {
        mLayoutContainer.setVisibility(View.VISIBLE);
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
                getString(R.string.electron_no_message), R.string.act_no_more_electron_msg, false));
    }

    private void showNetNullLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        // Retrying first shows the loading overlay, which blocks pulling until the refresh
        // callback replaces it.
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
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        load();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if (isLoading) {
            return false;
        }
        if (mLayoutContainer.findViewById(R.id.iv_loadding) != null) {
            header.setVisibility(View.INVISIBLE);
            return false;
        }
        header.setVisibility(View.VISIBLE);
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMsgLv, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    @Override
    public String getName() {
        return getString(R.string.act_electron_msg_manager);
    }
}

/*
 * Lists the school announcements a teacher has received, with pull-to-refresh and load-more. It
 * shows the cached list from SchoolAnnouncementDataManager first, then asks AnnouncementManagerBiz
 * for newer items. The biz answers through the QueryAnnmouncementCallBack methods, which clear
 * isLoading, stop the header or footer, and then add to the head or tail of the adapter or replace
 * its whole list. isLoading allows only one request at a time. isFirstLoading decides whether a
 * failure shows a full-screen retry view or only a toast. FTWorkbenchManager notices either start
 * a refresh or change one row's state, found by its record id.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseListActivity;
import com.prirator.android.mt.teacher.adapter.AnnouncementManagerAdapter;
import com.prirator.android.mt.teacher.biz.AnnouncementManagerBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.cachedatamanager.SchoolAnnouncementDataManager;
import com.prirator.android.mt.teacher.db.gen.TeacherSchoolAnnouncement;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.LocalDataOperation;
import com.prirator.android.mt.teacher.model.LocalSecurityDataUpdateMsg;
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
 * 校内公告（老师收到的公告）列表。先显示本地缓存（SchoolAnnouncementDataManager），再从网络刷新；
 * 已读、已参与、已过期、已撤回等状态由 FTWorkbenchManager 的本地数据更新通知同步到列表条目。
 */
public class AnnouncementManagerActivity extends AbstractBaseListActivity implements View.OnClickListener,
        LoadMoreHandler, PtrHandler, AdapterView.OnItemClickListener, Observer,
        AnnouncementManagerBiz.QueryAnnmouncementCallBack {

    private ListView mAnnLv;
    private LoadMoreListViewContainer mAnnLmLvc;
    private PtrFrameLayout mAnnPfl;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private LinearLayout mLayoutContainer;
    private AnnouncementManagerBiz mBiz;
    private AnnouncementManagerAdapter mAdapter;
    /**
     * Set just before each biz request and cleared in every callback. While it is true, refresh(),
     * load() and pull-to-refresh do nothing.
     */
    private boolean isLoading = false;
    /**
     * Stays true until a refresh returns data or an empty result. A failed refresh leaves it true,
     * so failing again on an empty list still shows the full-screen retry view.
     */
    private boolean isFirstLoading = true;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_announcement_manager);
        mAnnLv = getListView();
        mAnnLmLvc = (LoadMoreListViewContainer) findViewById(R.id.announcement_lmlvc);
        mAnnPfl = (PtrFrameLayout) findViewById(R.id.announcement_pfl);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(getName());
        mBackLl.setOnClickListener(this);

        // Removed again in onDestroy. update() moves its work onto the UI thread before it touches
        // the adapter.
        FTWorkbenchManager.getInstance().addObserver(this);
        SchoolAnnouncementDataManager dataMgr = SchoolAnnouncementDataManager.getInstance();
        mBiz = new AnnouncementManagerBiz(this, this, dataMgr);
        mAdapter = new AnnouncementManagerAdapter(this);
        mAdapter.setmListview(mAnnLv);
        mAnnLv.setAdapter(mAdapter);
        mAnnLv.setOnItemClickListener(this);

        CustomPtrFooter footer = new CustomPtrFooter(this);
        footer.setNoMoreHistoryTxt(getString(R.string.no_more_notice));
        footer.setVisibility(View.GONE);
        mAnnLmLvc.setLoadMoreView(footer);
        mAnnLmLvc.setLoadMoreUIHandler(footer);
        mAnnLmLvc.setLoadMoreHandler(this);

        CustomPtrHeader header = new CustomPtrHeader(this);
        mAnnPfl.setHeaderView(header);
        mAnnPfl.addPtrUIHandler(header);
        mAnnPfl.setPtrHandler(this);

        // 先显示本地缓存
        List<TeacherSchoolAnnouncement> cached = dataMgr.getmList();
        // With a cache, the rows show at once and the footer allows more pages. refresh() then
        // fetches only newer items, which refreshSchoolAnnSuccess puts at the head.
        if (cached != null && !cached.isEmpty()) {
            mAdapter.setDataList(cached);
            showDataReady();
            mAnnLmLvc.loadMoreFinish(false, true);
            refresh();
        } else if (!NetworkUtil.isNetworkAvailable(this)) {
            // With no cache and no network, the offline view's retry button is the way to start
            // the first refresh.
            showNetNullLayout();
        } else {
            // The loading overlay has a view with id iv_loadding, so checkCanDoRefresh refuses to
            // pull until the overlay is gone.
            showLoadAnimator();
            refresh();
        }
    }

    /**
     * Ignored while a request is running. When offline it stops the pull header. If rows are
     * already shown they stay, with a toast; otherwise the offline view takes over.
     */
    private void refresh() {
        if (isLoading) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(this)) {
            isLoading = true;
            mBiz.getRefreshDatafromNet();
        } else {
            mAnnPfl.refreshComplete();
            if (mAdapter.getCount() > 0) {
                DialogMessage.showToast(this, R.string.common_net_error);
            } else {
                showNetNullLayout();
            }
        }
    }

    /**
     * When offline the footer is finished as not empty and with more to load, so the next scroll
     * to the end tries again.
     */
    private void load() {
        if (isLoading) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(this)) {
            isLoading = true;
            mBiz.getLoadDatafromNet();
        } else {
            mAnnLmLvc.loadMoreFinish(false, true);
            DialogMessage.showToast(this, R.string.common_net_error);
        }
    }

    @Override
    public void getSchoolAnnDataNull() {
        isLoading = false;
        isFirstLoading = false;
        mAnnPfl.refreshComplete();
        if (mAdapter.isEmpty()) {
            showNoDataLayout();
            mAnnLmLvc.loadMoreFinish(true, false);
        }
    }

    @Override
    public void refreshSchoolAnnSuccess(List<TeacherSchoolAnnouncement> newDatas) {
        isLoading = false;
        mAnnPfl.refreshComplete();
        showDataReady();
        // Read before addToHead, because afterwards the adapter is never empty when newDatas has
        // rows.
        boolean wasEmpty = mAdapter.isEmpty();
        mAdapter.addToHead(newDatas);
        // Only the first refresh into an empty list decides paging from the page size. With a
        // cached list, the footer keeps the has-more state set in createInit.
        if (isFirstLoading) {
            isFirstLoading = false;
            if (wasEmpty) {
                checkHasMore(newDatas);
            }
        }
    }

    @Override
    public void clearLocalRefreshNewData(List<TeacherSchoolAnnouncement> newDatas) {
        // 新公告多于一页，本地缓存已被替换，列表也整体替换
        isLoading = false;
        isFirstLoading = false;
        mAnnPfl.refreshComplete();
        showDataReady();
        // The old rows are removed first, so no cached item stays above or below the new page.
        mAdapter.removeAllData();
        mAdapter.setDataList(newDatas);
        // A full new page has replaced the list, so paging stays open for older items.
        mAnnLmLvc.loadMoreFinish(false, true);
    }

    @Override
    public void loadSchoolAnnSuccess(List<TeacherSchoolAnnouncement> newDatas) {
        isLoading = false;
        // Older items are appended, and the size of this page decides whether more may follow.
        mAdapter.addToTail(newDatas);
        checkHasMore(newDatas);
    }

    private void checkHasMore(List<TeacherSchoolAnnouncement> newDatas) {
        // A null page, or one shorter than LOAD_DEFAULT_ROW, is the last. For example, if the
        // constant were 10, a page of 7 rows ends paging and a page of 10 keeps the footer active.
        if (newDatas == null || newDatas.size() < Constants.LOAD_DEFAULT_ROW) {
            mAnnLmLvc.loadMoreFinish(true, false);
        } else {
            mAnnLmLvc.loadMoreFinish(false, true);
        }
    }

    @Override
    public void refreshSchoolAnnFail() {
        // The footer is set back to has-more so a later scroll can retry.
        isLoading = false;
        mAnnPfl.refreshComplete();
        mAnnLmLvc.loadMoreFinish(false, true);
        // The full retry view is used only before anything has loaded and while the list is empty;
        // otherwise the rows stay and a toast is shown.
        if (isFirstLoading && mAdapter.isEmpty()) {
            showLoadDataFail();
        } else {
            DialogMessage.showToast(this, R.string.load_fail_try_again);
        }
    }

    @Override
    public void loadSchoolAnnFail() {
        // The footer stays able to load, so scrolling to the end again retries the same page.
        isLoading = false;
        DialogMessage.showToast(this, R.string.load_fail_try_again);
        mAnnLmLvc.loadMoreFinish(false, true);
    }

    @Override
    public void updateWithDrawnNoticeIdList(List<String> noticeIdList) {
        mAdapter.setWithDrawnNoticeIdList(noticeIdList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeacherSchoolAnnouncement ann = (TeacherSchoolAnnouncement) parent.getItemAtPosition(position);
        // Guards against a position that has no item, such as a header or footer row.
        if (ann == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Constants.Extra.KEY_REC_ID, ann.getRecId());
        bundle.putString(Constants.Extra.KEY_NOTICE_ID, ann.getNoticeId());
        bundle.putInt(Constants.Extra.KEY_NOTICE_TYPE, ann.getNoticeType());
        // The flags are nullable Boolean values; Boolean.TRUE.equals turns null into false before
        // putBoolean, which needs a primitive.
        bundle.putBoolean(Constants.Extra.KEY_READ, Boolean.TRUE.equals(ann.getRead()));
        bundle.putBoolean(Constants.Extra.KEY_WITHDRAWN, Boolean.TRUE.equals(ann.getWithdrawn()));
        bundle.putBoolean(Constants.Extra.KEY_JOIN, Boolean.TRUE.equals(ann.getJoin()));
        bundle.putBoolean(Constants.Extra.KEY_OVER_DUE, Boolean.TRUE.equals(ann.getOverDue()));
        openActivityForResult(SchoolAnnounceInfoActivity.class, bundle, Constants.REQUEST_CODE_OPEN_ANNOUNCEMENT_ITEM);
    }

    /**
     * 公告的本地状态变化（已读、参与、过期、撤回）同步到列表；收到新公告时刷新
     */
    @Override
    public void update(Observable observable, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A SecurityTypeMsg reloads the list only for the NOTICE type. Other types, and
                // data of other classes, are ignored.
                if (data instanceof SecurityTypeMsg) {
                    if (SystemNoticeType.NOTICE.equals(((SecurityTypeMsg) data).getType())) {
                        refresh();
                    }
                } else if (data instanceof LocalSecurityDataUpdateMsg) {
                    updateLocalState((LocalSecurityDataUpdateMsg) data);
                }
            }
        });
    }

    private void updateLocalState(LocalSecurityDataUpdateMsg msg) {
        // Only NOTICE updates whose payload is a String record id are used. An empty id or a null
        // operation is dropped before the switch.
        if (!SystemNoticeType.NOTICE.equals(msg.getType()) || !(msg.getMsg() instanceof String)) {
            return;
        }
        String recId = (String) msg.getMsg();
        if (recId.isEmpty() || msg.getOperation() == null) {
            return;
        }
        LocalDataOperation operation = msg.getOperation();
        // Each operation calls one adapter setter that finds the row by recId. Operations not
        // listed here change nothing.
        switch (operation) {
            case READED:
                mAdapter.setRead(recId);
                break;
            case JOIN:
                mAdapter.setJoin(recId);
                break;
            case OVERDUED:
                mAdapter.setOverDue(recId);
                break;
            case WITHDRAWN:
                mAdapter.setWithDrawn(recId);
                break;
            case WITHDRAWN_READED:
                mAdapter.setWithDrawnAndRead(recId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before finish() so the caller receives it. The slide animation is
        // applied right after finish.
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        // A reconnect starts a refresh. If one is already running, the isLoading guard makes this
        // call do nothing.
        if (event == Event.NETWORK_CONNECTED) {
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // java.util.Observable keeps a reference to each observer it holds, so removing this one
        // stops updates to a destroyed activity.
        FTWorkbenchManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Each overlay helper clears the container before adding its view, so only one overlay is
     * shown at a time.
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
                getString(R.string.no_school_announcement), R.string.no_more_notice, false));
    }

    private void showNetNullLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        // The retry shows the loading overlay first, which also blocks pull-to-refresh until a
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
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mAnnLv, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    @Override
    public String getName() {
        return getString(R.string.task_school_announcement);
    }
}

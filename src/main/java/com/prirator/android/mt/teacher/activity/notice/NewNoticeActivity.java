/*
 * Shows the teacher's notice list, with pull-to-refresh and endless load-more, over the shared
 * data held by NoticeDataManager. Change notices from NoticeDataManager arrive in update and are
 * handed to mBiz with offer. Each NOTICE_INDEX_UPDATE event makes processNotifyModel poll one of
 * them and apply it to the adapter. Load results and failures arrive as events in
 * onEventMainThread. That handler swaps mForeground between loading, empty, no-permission,
 * network-error and fail views, or hides it to show the list. onDestroy unregisters the observer
 * and releases mBiz and mOverdue.
 */
package com.prirator.android.mt.teacher.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AddNewNoticeActivity;
import com.prirator.android.mt.teacher.activity.CreateQuesSurveyActivity;
import com.prirator.android.mt.teacher.activity.NoticeOverviewActivity;
import com.prirator.android.mt.teacher.activity.QueOverviewActivity;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.adapter.NewIndexAdapter;
import com.prirator.android.mt.teacher.adapter.interfaces.OnItemClickListener;
import com.prirator.android.mt.teacher.adapter.interfaces.OnItemOverDueListener;
import com.prirator.android.mt.teacher.biz.NewNoticeBiz;
import com.prirator.android.mt.teacher.biz.interfaces.LoadMoreCallback;
import com.prirator.android.mt.teacher.biz.interfaces.RefreshCallback;
import com.prirator.android.mt.teacher.db.gen.TeacherNotice;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.index.DataSource;
import com.prirator.android.mt.teacher.index.NotifyModel;
import com.prirator.android.mt.teacher.index.OverdueManager;
import com.prirator.android.mt.teacher.index.core.NoticeDataManager;
import com.prirator.android.mt.teacher.model.ForegroundType;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.ApplicationUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.dialog.SFSelectDialog;
import com.prirator.android.mt.teacher.view.loadmore.EndlessRecyclerOnScrollListener;
import com.prirator.android.mt.teacher.view.loadmore.HeaderViewRecyclerAdapter;
import com.prirator.android.mt.teacher.view.loadmore.RecyclerViewFooter;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * desc :普通通知列表界面
 */
public class NewNoticeActivity extends AbstractBaseSimpleActivity
        implements PtrHandler, Observer, OnItemClickListener {

    private static final String TAG = NewNoticeActivity.class.getSimpleName();
    private PtrFrameLayout mPtrFrame; // 下拉刷新控件
    private RecyclerView mRecycle; // 数据列表RecycleView
    private RecyclerViewFooter mLoadMoreView; //自定义添加view在底部，做加载更多的提示
    private LinearLayoutManager mLayoutManager;
    private HeaderViewRecyclerAdapter mAdapter;
    /**
     * True while older notices may still exist. noMoreHistory sets it false after a short
     * load-more batch, and checkCanLoadMore then refuses every further load-more.
     */
    private AtomicBoolean mHistory;
    private NewNoticeBiz mBiz;
    /**
     * Receives the key, index and time of each item an adapter reports as overdue. It is created
     * in initialize and released in onDestroy.
     */
    private OverdueManager mOverdue;
    /**
     * Overlay container that replaces the list while loading, when empty, without permission or
     * after errors. showForeground keeps it and mRecycle mutually exclusive.
     */
    private LinearLayout mForeground;
    /**
     * Set in onStop when the app has left the foreground. The next onResume then posts one
     * automatic refresh and clears the flag.
     */
    private boolean mNeedSync;

    @Override
    public int getContentView() {
        return R.layout.activity_new_task;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mPtrFrame = (PtrFrameLayout) findViewById(R.id.activity_new_task_ptr);
        mRecycle = (RecyclerView) findViewById(R.id.activity_new_task_recycle);
        mForeground = (LinearLayout) findViewById(R.id.activity_new_task_foreground);
        createRefreshView();
        createRecyclerView();
    }

    @Override
    public void initData() {
        super.setTitle(getString(R.string.task_notice));
        // mBiz and mHistory are created here, so initialize and loadCacheData, which use them,
        // must come after.
        mBiz = new NewNoticeBiz();
        mHistory = new AtomicBoolean(true);

        initRightBtn();
        initialize();
        // Runs after initialize, so mOverdue and the token prepared there exist before cached rows
        // are shown or a first fetch is prepared.
        loadCacheData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from the background triggers a refresh. Moving between screens of the app
        // leaves mNeedSync false.
        if (mNeedSync) {
            EventBus.getDefault().post(Event.NOTICE_INDEX_AUTO_REFRESH);
            mNeedSync = false;
        }
    }

    @Override
    protected void onStop() {
        // isForeground is read before super.onStop. When the user only moved to another screen of
        // the app, no sync is scheduled.
        if (!ApplicationUtil.isForeground(this)) {
            mNeedSync = true;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroyView");
        // Unregistering first stops NoticeDataManager from delivering more notifications into
        // update while mBiz and mOverdue are being released.
        NoticeDataManager.getInstance().deleteObserver(this);
        mBiz.clear();
        mOverdue.release();
        // NULL matches no case in setupForeground, so this only empties the overlay container.
        setupForeground(ForegroundType.NULL);
        super.onDestroy();
    }

    @Override
    public void onClick(int i) {

    }

    @Override
    public String getName() {
        return getString(R.string.notice_list);
    }

    @Override
    public void rightMenuClick() {
        super.rightMenuClick();
        final SFSelectDialog dialog = new SFSelectDialog(this);
        String[] items = {"普通通知", "问卷调查"};
        dialog.setSelectData(items).setListener(new SFSelectDialog.SFSelectDialogListener() {
            @Override
            public void selectDialogitemClick(int which) {
                // Both choices use the same request code, so onActivityResult treats a new
                // ordinary notice and a new survey alike. Any other index does nothing.
                switch (which) {
                    case 0:
                        openActivityForResult(AddNewNoticeActivity.class, null, Constants.REQUEST_CODE_ADD_NEW_NOTICE);
                        break;
                    case 1:
                        openActivityForResult(CreateQuesSurveyActivity.class, null, Constants.REQUEST_CODE_ADD_NEW_NOTICE);
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from adding a notice or from a notice screen scrolls to the top and posts
        // NOTICE_INDEX_AUTO_REFRESH. onEventMainThread turns that into a pull refresh unless one
        // is already running. Other results are ignored.
        switch (requestCode) {
            case Constants.REQUEST_CODE_ADD_NEW_NOTICE:
            case Constants.REQUEST_CODE_NOTICE_INFO:
                switch (resultCode) {
                    case RESULT_OK:
                        mRecycle.scrollToPosition(0);
                        EventBus.getDefault().post(Event.NOTICE_INDEX_AUTO_REFRESH);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示异常信息前景
     */
    private void showForeground(boolean show) {
        // Exactly one of overlay and list is visible. checkCanDoRefresh uses the list's visibility
        // to pick which view must be at its top before a pull starts.
        if (show) {
            mForeground.setVisibility(View.VISIBLE);
            mRecycle.setVisibility(View.GONE);
        } else {
            mForeground.setVisibility(View.GONE);
            mRecycle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置异常信息
     */
    private void setupForeground(ForegroundType foreground) {
        // Old overlay content is removed first, so only one state view is ever shown. A type with
        // no case, such as NULL, leaves the container empty.
        mForeground.removeAllViews();
        switch (foreground) {
            case LOADING:
                mForeground.addView(CustomView.addLoaddingView(this, mForeground));
                break;
            case NETERROR:
                mForeground.addView(CustomView
                        .addWifiOffView(this, mForeground, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry: switch to the loading view, then ask mBiz for the latest
                                // notices. The outcome comes back later as an event handled in
                                // onEventMainThread.
                                setupForeground(ForegroundType.LOADING);
                                mBiz.requestGetLatest();
                            }
                        }));
                break;
            case EMPTY:
                mForeground.addView(CustomView
                        .addPullableListDataNullView(this, mForeground, getString(R.string.notice_null), R.string.no_more_notice, true));
                break;
            case NOPERMISSION:
                mForeground.addView(CustomView
                        .addDataNullView(this, mForeground, getString(R.string.no_notice_permission)));
                break;
            // RESET shows the same loading view as LOADING and also logs it.
            case RESET:
                Log.d(TAG, "foreground reset ");
                mForeground.addView(CustomView.addLoaddingView(this, mForeground));
                break;
            case FAIL:
                mForeground.addView(CustomView
                        .addLoadDataFailView(this , mForeground , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setupForeground(ForegroundType.LOADING);
                                mBiz.requestGetLatest();
                            }
                        }));
                break;
        }
    }

    private void initialize() {
        // Prepares mBiz with the current edu token from MTApplication's model. A later
        // LOGIN_STATUS_SUCCESSFUL repeats this step with the new token.
        mBiz.startConditionCounter();
        mBiz.prepareConditionToken(MTApplication.getModel().getEduToken());
        mOverdue = new OverdueManager();
    }

    /**
     * 加载缓存数据至Observable
     * <p/>
     * 缓存为空时：有网络则准备同步最新数据，无网络则显示网络异常；
     * 缓存不为空时：标记为非首次进入
     */
    private void loadCacheData() {
        // The loading overlay is shown before the cache is read, so an empty or slow cache never
        // shows a blank list.
        showForeground(true);
        setupForeground(ForegroundType.LOADING);
        // Registering before loadLatest lets any notification raised while loading reach update.
        NoticeDataManager.getInstance().addObserver(this);
        int size = NoticeDataManager.getInstance().loadLatest();
        Log.d(TAG, "load latest cache finished, data.size=" + size);
        // Example: size 0 with network prepares the first fetch through prepareConditionCache, and
        // size 0 offline shows the network-error view. Size 5 marks mBiz as not first, so a later
        // login success also calls requestGetLatest.
        if (size == 0) {
            if (checkNetwork()) {
                mBiz.prepareConditionCache();
            } else {
                setupForeground(ForegroundType.NETERROR);
                showForeground(true);
            }
        } else {
            checkNetwork();
            mBiz.setIsFirst(false);
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        // By greenrobot EventBus's onEventMainThread convention these events are delivered on the
        // main thread, so views are changed directly.
        switch (event) {
            case NOTICE_INDEX_NULL: //数据源为空
                setupForeground(ForegroundType.EMPTY);
                showForeground(true);
                break;
            case NOTICE_INDEX_UPDATE: //数据源刷新 or 局部更新
                processNotifyModel();
                break;
            case NOTICE_INDEX_AUTO_REFRESH:
                Log.d(TAG, "notice index auto refresh.");
                // Skipped while mBiz reports a refresh in progress, so repeated posts don't stack.
                // autoRefresh then reaches onRefreshBegin through the PtrHandler.
                if (!mBiz.getRefreshing()) {
                    mPtrFrame.autoRefresh(false, 400);
                }
                break;
            case LOGIN_STATUS_SUCCESSFUL:
                // The token is always updated, but the latest list is requested only when
                // reconnect says this is not the first load.
                mBiz.prepareConditionToken(MTApplication.getModel().getEduToken());
                if (reconnect()) {
                    mBiz.requestGetLatest();
                }
                break;
            case NOTICE_SYNC_ERROR:
                // Errors replace the list only when nothing is displayed; with rows on screen the
                // sync error is silent. Network state picks FAIL when online and NETERROR when
                // offline.
                if (NoticeDataManager.getInstance().getDisplayCount() == 0) {
                    if (checkNetwork()) {
                        setupForeground(ForegroundType.FAIL);
                    } else {
                        setupForeground(ForegroundType.NETERROR);
                    }
                    showForeground(true);
                }
                break;
            case NOTICE_LIST_FIRST_LOADING_FAIL:
                if (NoticeDataManager.getInstance().getDisplayCount() == 0) {
                    if (checkNetwork()) {
                        setupForeground(ForegroundType.FAIL);
                    } else {
                        setupForeground(ForegroundType.NETERROR);
                    }
                    showForeground(true);
                    // Early break: an empty list gets the error overlay. Otherwise the header and
                    // footer are reset and a toast may follow.
                    break;
                }
                reboundHeader();
                hideFooter();
                // The toast shows only when online and this activity is the last one in
                // ActivityManager, so a failure while another screen is on top stays silent.
                if (checkNetwork() &&
                        getClass().getName().equals(ActivityManager.getInstance().getLastActivity().getClass().getName())) {
                    DialogMessage.showToastFail(this, R.string.load_fail_try_again);
                }
                break;
            case NOTICE_INDEX_FIRST_LOAD_EMPTY:
            case CHANGE_FT_PERMISSION:
                // With nothing displayed, FTPermissionUtil decides between the no-permission and
                // the empty view. The '+' button is re-evaluated either way, which is what
                // CHANGE_FT_PERMISSION needs.
                if (NoticeDataManager.getInstance().getDisplayCount() == 0) {
                    if (!FTPermissionUtil.getInstance().authSendNotice()) {
                        setupForeground(ForegroundType.NOPERMISSION);
                        showForeground(true);
                    } else {
                        setupForeground(ForegroundType.EMPTY);
                        showForeground(true);
                    }
                }
                initRightBtn();
                break;
            case NOTICE_REFRESH_FAIL:
                // The header is released before the empty check, so the pull indicator closes in
                // every branch. An empty list gets FAIL here regardless of network.
                reboundHeader();
                if (NoticeDataManager.getInstance().getDisplayCount() == 0) {
                    setupForeground(ForegroundType.FAIL);
                    showForeground(true);
                    break;
                }
                if (checkNetwork() &&
                        getClass().getName().equals(ActivityManager.getInstance().getLastActivity().getClass().getName())) {
                    DialogMessage.showToastFail(this, R.string.load_fail_try_again);
                }
                break;
            case NOTICE_LOADMORE_FAIL:
                // A load-more failure only hides the footer. mHistory is left unchanged, so
                // checkCanLoadMore still allows another attempt.
                hideFooter();
                if (checkNetwork() &&
                        getClass().getName().equals(ActivityManager.getInstance().getLastActivity().getClass().getName())) {
                    DialogMessage.showToastFail(this, R.string.load_fail_try_again);
                }
                break;
            case FORWARD_SUCCESS:
                // After a forward succeeds the list is refreshed and scrolled to the top. This
                // path calls autoRefresh without first checking getRefreshing.
                mPtrFrame.autoRefresh();
                mRecycle.smoothScrollToPosition(0);
                break;
        }
    }

    private boolean reconnect() {
        // Returns the inverse of mBiz.isFirst. loadCacheData sets that false when the cache had
        // rows.
        boolean isReconnect = !mBiz.isFirst();
        Log.d(TAG, "reconnect=" + isReconnect);
        return isReconnect;
    }

    /**
     * 处理消息
     */
    private void processNotifyModel() {
        // Takes one pending model per NOTICE_INDEX_UPDATE. Null means nothing is pending; the
        // event is then ignored and the overlay stays as it is.
        NotifyModel notify = mBiz.poll();
        if (notify != null) {
            Log.d(TAG, "processNotifyModel->" + notify.toString());
            // Any real model hides the overlay and shows the list before its operation is applied.
            setupForeground(ForegroundType.NULL);
            showForeground(false);
            switch (notify.getOperation()) {
                case ADD:
                    // An ADD with items redraws the whole list, and an empty ADD from the network
                    // posts NOTICE_INDEX_NULL to show the empty view. An empty ADD from the
                    // database is left to the refresh below.
                    if (notify.getItemCount() > 0) {
                        mAdapter.notifyDataSetChanged();
                    } else if (notify.getLoadFrom() == DataSource.NETWORK) {
                        EventBus.getDefault().post(Event.NOTICE_INDEX_NULL);
                    }
                    // Rows read from the database are followed by a pull refresh. Its callback
                    // releases the header and shows the empty view only when both the display and
                    // the fetched batch are empty, e.g. 0 displayed and 0 fetched.
                    if (notify.getLoadFrom() == DataSource.DATABASE) {
                        mBiz.pullToRefresh(new RefreshCallback<TeacherNotice>() {
                            @Override
                            public void onResult(final List<TeacherNotice> data, boolean isConnected) {
                                // View work from the callback is posted with runOnUiThread, so it
                                // runs on the main thread whichever thread delivers the result.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reboundHeader();
                                        if (NoticeDataManager.getInstance().getDisplayCount() == 0 &&
                                                data.size() == 0) {
                                            setupForeground(ForegroundType.EMPTY);
                                            showForeground(true);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    break;
                case REPLACE:
                    // REPLACE rebuilds the adapter chain over NoticeDataManager's data with the
                    // same overdue and click listeners. swapAdapter with true removes and recycles
                    // the old item views, and a new footer is added to the new wrapper.
                    NewIndexAdapter mDataAdapter =
                            new NewIndexAdapter(NoticeDataManager.getInstance().getData(), this);
                    mDataAdapter.setOnItemOverDueListener(new OnItemOverDueListener() {
                        @Override
                        public void overdue(String key, String index, long time) {
                            mOverdue.register(key, index, time);
                        }
                    });
                    mDataAdapter.setOnItemClickListener(this);
                    mAdapter = new HeaderViewRecyclerAdapter(mDataAdapter);
                    mRecycle.swapAdapter(mAdapter, true);
                    createLoadMoreView();
                    break;
                case DELETE:
                    // DELETE and UPDATE touch only the row at getStartPosition. A delete that
                    // leaves nothing displayed posts NOTICE_INDEX_NULL so the empty view appears.
                    mAdapter.notifyItemRemoved(notify.getStartPosition());
                    if (NoticeDataManager.getInstance().getDisplayCount() == 0) {
                        EventBus.getDefault().post(Event.NOTICE_INDEX_NULL);
                    }
                    break;
                case UPDATE:
                    mAdapter.notifyItemChanged(notify.getStartPosition());
                    break;
                case CLEAR:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * 右边'+'按钮是否显示
     */
    private void initRightBtn() {
        // Shows the '+' menu only when FTPermissionUtil allows sending notices. mRightIv is
        // inherited from the base activity.
        if (FTPermissionUtil.getInstance().authSendNotice()) {
            mRightIv.setVisibility(View.VISIBLE);
        } else {
            mRightIv.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化下拉刷新
     */
    private void createRefreshView() {
        // The custom header is both the header view and a UI handler, so it follows pull progress.
        // This activity is the PtrHandler that decides on and runs refreshes.
        CustomPtrHeader header = new CustomPtrHeader(this);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(this);
    }

    /**
     * 初始化加载更多
     */
    private void createLoadMoreView() {
        // Each call attaches a new footer to the current mAdapter and adds a scroll listener to
        // the list.
        mLoadMoreView = new RecyclerViewFooter(this);
        mAdapter.addFooterView(mLoadMoreView);
        mRecycle.addOnScrollListener(
                new EndlessRecyclerOnScrollListener(mLayoutManager, ImageLoader.getInstance(), true, true) {
                    @Override
                    public boolean checkCanLoadMore() {
                        return !mBiz.getRefreshing() && !mBiz.getLoadingMore() &&
                                mHistory.get();
                    }

                    @Override
                    public void onLoadMore(int current_page) {
                        mLoadMoreView.startLoadMoreAnimation();
                        mBiz.loadMore(new LoadMoreCallback<TeacherNotice>() {
                            @Override
                            public void onResult(final List<TeacherNotice> data, boolean isConnected) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: a batch of 7 items is below 15, so
                                        // noMoreHistory shows the end-of-list text and stops
                                        // further loads. A batch of 15 only hides the footer.
                                        if (data.size() < 15) {
                                            noMoreHistory();
                                        } else {
                                            hideFooter();
                                        }

                                    }
                                });
                            }

                            @Override
                            public void finish() {
                                hideFooter();
                            }
                        });
                    }

                    @Override
                    public void onStop() {

                    }
                });
    }

    /**
     * 初始化列表
     */
    private void createRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Fixed size is off because the row count and row heights change with every load.
        mRecycle.setHasFixedSize(false);
        mRecycle.setLayoutManager(mLayoutManager);
        mRecycle.setItemAnimator(new DefaultItemAnimator());
        // The data adapter reads NoticeDataManager's list and reports overdue items to mOverdue.
        // HeaderViewRecyclerAdapter wraps it so a footer can be added.
        NewIndexAdapter mDataAdapter =
                new NewIndexAdapter(NoticeDataManager.getInstance().getData(), this);
        mDataAdapter.setOnItemOverDueListener(new OnItemOverDueListener() {
            @Override
            public void overdue(String key, String index, long time) {
                mOverdue.register(key, index, time);
            }
        });
        mAdapter = new HeaderViewRecyclerAdapter(mDataAdapter);
        mRecycle.setAdapter(mAdapter);
        mDataAdapter.setOnItemClickListener(this);
        createLoadMoreView();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // No refresh while mBiz is loading more or already refreshing, or when checkNetwork
        // reports no network.
        if (mBiz.getLoadingMore() || mBiz.getRefreshing() || !checkNetwork()) {
            return false;
        }
        // When the list is visible it must be scrolled to its top before a pull starts; when the
        // overlay is shown, the content view is checked instead.
        if (mRecycle.getVisibility() == View.VISIBLE) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecycle, header);
        } else {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // 下拉刷新View
        if (NoticeDataManager.getInstance().getDisplayCount() == 0) {
            setupForeground(ForegroundType.LOADING);
            showForeground(true);
        }
        mBiz.pullToRefresh(new RefreshCallback<TeacherNotice>() {
            @Override
            public void onResult(final List<TeacherNotice> data, boolean isConnected) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        reboundHeader();
                        // Example: 0 displayed and 0 fetched without send permission shows
                        // NOPERMISSION, and with permission EMPTY. Any fetched or displayed rows
                        // leave the overlay to processNotifyModel.
                        if (NoticeDataManager.getInstance().getDisplayCount() == 0
                                && data.size() == 0) {
                            if (!FTPermissionUtil.getInstance().authSendNotice()) {
                                setupForeground(ForegroundType.NOPERMISSION);
                                showForeground(true);
                            } else {
                                setupForeground(ForegroundType.EMPTY);
                                showForeground(true);
                            }
                        }
                    }
                });
            }
        });

    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be a NotifyModel. Only the five listed operations are offered to mBiz; any
        // other is dropped. No views are touched here, since processNotifyModel applies queued
        // models when NOTICE_INDEX_UPDATE arrives.
        NotifyModel notify = (NotifyModel) data;
        Log.d("notice", "get Notify from Observable." + notify.toString());
        switch (notify.getOperation()) {
            case ADD:
            case REPLACE:
            case DELETE:
            case UPDATE:
            case CLEAR:
                mBiz.offer(notify);
                break;
        }
    }

    /**
     * 刷新完成，头部回弹
     */
    private void reboundHeader() {
        mPtrFrame.refreshComplete();
    }

    /**
     * 加载完成，尾部隐藏
     */
    private void hideFooter() {
        // The null check covers calls made before createLoadMoreView has built the footer.
        if (mLoadMoreView != null) {
            mLoadMoreView.onLoadFinish();
        }
    }

    /**
     * 没有更多的历史数据，尾部显示无更多提示
     */
    private void noMoreHistory() {
        // mHistory is set true only in initData, so once false, load-more stays off for the life
        // of this activity.
        mHistory.set(false);
        if (mLoadMoreView != null) {
            mLoadMoreView.noMoreHistory(getResources().getString(R.string.no_more_notice));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes NoticeDataManager's items, the same list the adapter displays.
        TeacherNotice notice = NoticeDataManager.getInstance().getItem(position);

        Bundle bundle = new Bundle();
        bundle.putString("noticeId", notice.getNoticeId());
        bundle.putString("recId", notice.getRecId());
        // Null Boolean flags default to false before going into the bundle.
        bundle.putBoolean("receiver",
                notice.getReceiver() != null ? notice.getReceiver() : false);
        bundle.putBoolean("withdrawn",
                notice.getWithdrawn() != null ? notice.getWithdrawn() : false);
        bundle.putInt("noticeType", notice.getNoticeType());
        bundle.putInt("flag", 2);
        bundle.putInt("source", notice.getSource());
        bundle.putString("noticeText", notice.getContent());
        // Types 1 and 9 open NoticeOverviewActivity. Type 2 also passes the users and opens
        // QueOverviewActivity. Any other type opens nothing.
        switch (notice.getNoticeType()) {
            case 1:
            case 9:
                openActivity(NoticeOverviewActivity.class, bundle);
                break;
            case 2:
                bundle.putSerializable("users", notice.getUsers());
                openActivity(QueOverviewActivity.class, bundle);
                break;
        }
    }
}

/*
 * Shows the teacher's dynamic feed in a ListView inside a pull-to-refresh frame and a load-more
 * container. On view creation it wires the refresh and load-more handlers, shows any items cached
 * in DynamicDataManager, and asks DynamicBiz for fresh ones when the network is up. DynamicBiz
 * answers through the DynamicCallBack methods further down. The mIsLoading flag is raised just
 * before each DynamicBiz request and cleared by every result callback, so a second request cannot
 * start while one is pending. One shared message container overlays the loading, empty, offline
 * and failure views, and it is cleared once data is shown.
 */
package com.prirator.android.mt.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.DownloadImgActivity;
import com.prirator.android.mt.teacher.activity.dynamic.DynamicDetailActivity;
import com.prirator.android.mt.teacher.adapter.dynamic.DynamicAdapter;
import com.prirator.android.mt.teacher.biz.cachedatamanager.DynamicDataManager;
import com.prirator.android.mt.teacher.biz.dynamic.DynamicBiz;
import com.prirator.android.mt.teacher.biz.interfaces.DynamicUnReadCountCallBack;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.dynamic.TeacherDynamicBean;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.view.CustomPtrFooter;
import com.prirator.android.mt.teacher.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.dynamicphotogridview.DynamicPhotoGridView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicFragment extends AbstractBaseFragment implements PtrHandler,
        LoadMoreHandler, DynamicBiz.DynamicCallBack, View.OnClickListener, DynamicPhotoGridView.OnPhotoItemClickListener , DynamicAdapter.ActionCallBack {

    private final String TAG = DynamicFragment.class.getSimpleName();
    private Logger l = LoggerFactory.getLogger(DynamicFragment.class);

    private ListView mDynamicLv;
    private DynamicAdapter mAdapter;
    private PtrFrameLayout mDynamicPfl;
    private LoadMoreListViewContainer mDynamicLmLvc;

    private LinearLayout mLayoutContainer;

    private LinearLayout mBackLl;
    private TextView mTitle;
    private LinearLayout mRightLl;

    private DynamicUnReadCountCallBack mCallBack;
    /**
     * Set to true right before each pullToRefresh or pullToLoadMore call and back to false in
     * every result callback and in onDestroyView. While it is true, refresh, load and
     * checkCanDoRefresh return early.
     */
    private boolean mIsLoading = false;

    private DynamicBiz mBiz;
    private DynamicDataManager mFTmgr;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dynamic, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs first because every later init step uses the fields it fills. initData
        // comes after the handlers, so a refresh it starts already has a header to finish.
        initView(view);
        initRefreshListener();
        initLoadMoreListener();
        initData();
        initListener();
    }

    @Override
    public void onDestroyView() {
        // mBiz is still null if the view is destroyed before initData has run. Resetting
        // mIsLoading keeps a request that never answered from blocking the next view.
        if(mBiz != null){
            mBiz.detachView();
        }
        mIsLoading = false;
        super.onDestroyView();
    }

    private void initView(View view) {
        mBackLl = (LinearLayout) view.findViewById(R.id.ll_back);
        mTitle = (TextView) view.findViewById(R.id.tv_title);
        mRightLl = (LinearLayout) view.findViewById(R.id.ll_right);

        mDynamicLv = (ListView) view.findViewById(android.R.id.list);
        mDynamicPfl = (PtrFrameLayout) view.findViewById(R.id.ptrFrame);
        mDynamicLmLvc = (LoadMoreListViewContainer) view.findViewById(R.id.loadmore_container);
        mLayoutContainer = (LinearLayout) view.findViewById(R.id.layout_message);

        // Back and right buttons of the shared title bar are hidden; only the title shows.
        mBackLl.setVisibility(View.GONE);
        mTitle.setText(R.string.task_dynamic);
        mRightLl.setVisibility(View.GONE);

    }


    private void initData() {

        // The host activity must implement DynamicUnReadCountCallBack, or this cast throws
        // ClassCastException.
        mCallBack = (DynamicUnReadCountCallBack) getActivity();

        mFTmgr = DynamicDataManager.getInstance();
        mBiz = new DynamicBiz(this, mFTmgr);
        mAdapter = new DynamicAdapter(getContext(),this,this,this);

        // Triples the platform's default scroll friction, so a fling stops sooner.
        mDynamicLv.setFriction(ViewConfiguration.getScrollFriction() * 3);
        mDynamicLv.setAdapter(mAdapter);

        List<TeacherDynamicBean> list = mFTmgr.getDynamicList();
        // With no cache, the user sees either the loading view while the first request runs or the
        // offline view. With a cache, the cached items stay on screen and a background refresh
        // follows, or a toast appears when offline.
        if (list == null || list.isEmpty()) {
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                showLoadingAni();
                mIsLoading = true;
                mBiz.pullToRefresh();
            } else {
                showNetNullLayout();
            }
        }else {
            loadLocalCacheData(list);
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                mIsLoading = true;
                mBiz.pullToRefresh();
            } else {
                DialogMessage.showToast(getContext(), R.string.common_net_error);
            }
        }
    }

    private void initListener() {

    }

    private void initRefreshListener() {
        CustomPtrHeader header = new CustomPtrHeader(getContext());
        // The header is both the frame's header view and a UI handler, so it follows the pull
        // progress.
        mDynamicPfl.setHeaderView(header);
        mDynamicPfl.addPtrUIHandler(header);
        mDynamicPfl.setPtrHandler(this);
    }

    private void initLoadMoreListener() {
        CustomPtrFooter footerView = new CustomPtrFooter(getContext());
        footerView.setNoMoreHistoryTxt(getString(R.string.no_more_dynamic));
        // The footer starts hidden, and its no-more text is set before it is handed to the
        // container.
        footerView.setVisibility(View.GONE);
        mDynamicLmLvc.setLoadMoreView(footerView);
        mDynamicLmLvc.setLoadMoreUIHandler(footerView);
        mDynamicLmLvc.setLoadMoreHandler(this);
    }


    @Override
    public String getName() {
        return getString(R.string.task_dynamic);
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case REFRESH_DYNAMIC_LIST:
                l.info(" onEventMainThread REFRESH_DYNAMIC_LIST , to refresh.");
                // autoRefresh drives the frame's own refresh, so the header animates and the
                // request still passes through onRefreshBegin and refresh.
                mDynamicPfl.autoRefresh();
                break;

            default:
                break;
        }
    }

    /**
     * load more
     * @param loadMoreContainer
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        load();
    }

    @Override
    public boolean checkCanDoRefresh(final PtrFrameLayout frame,
                                     final View content, final View header) {
        // Pulling is refused while a request runs and while the loading view (iv_loadding) sits in
        // the message container. In that second case the header is hidden so it does not show
        // above the spinner. Otherwise the library decides from the list's scroll position.
        if (mIsLoading) {
            return false;
        }
        View loadding = mLayoutContainer.findViewById(R.id.iv_loadding);
        if (loadding != null) {
            header.setVisibility(View.INVISIBLE);
            return false;
        }
        header.setVisibility(View.VISIBLE);
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mDynamicLv, header);
    }

    /**
     * pull to refresh
     * @param frame
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    /**
     * Handles four cases: a request in flight is ignored; offline with an empty list shows the
     * offline view; offline with items keeps them and shows a toast; online starts a request. For
     * example, offline with 10 items loaded, the header animation stops and only a toast appears.
     */
    private void refresh() {
        if (mIsLoading) {
            l.info(" refresh, mIsLoading is true  , so return .");
            return;
        }

        if(!NetworkUtil.isNetworkAvailable(getContext()) && mAdapter.getCount() == 0){
            l.info(" refresh, net work is not available, adapter is empty");
            showNetNullLayout();
            finishRefreshAni();
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            l.info(" refresh, net work is not available");
            finishRefreshAni();
            DialogMessage.showToast(getContext(),R.string.common_net_error);

        }else {
            mIsLoading = true;
            mBiz.pullToRefresh();
        }
    }

    private void load() {

        if(mIsLoading){
            return;
        }

        // Mirrors refresh, but finishLoadAni(false) leaves the footer ready, so the user can try
        // loading more again.
        if(!NetworkUtil.isNetworkAvailable(getContext())
                && mAdapter.getCount() == 0){
            showNetNullLayout();
            finishLoadAni(false);
            return;
        }else if(!NetworkUtil.isNetworkAvailable(getContext())){
            finishLoadAni(false);
            DialogMessage.showToast(getContext(),R.string.common_net_error);
            return;
        }

        mIsLoading = true;
        mBiz.pullToLoadMore();
    }

    private void showNoDataLayout() {
        // Callbacks can arrive after the fragment has left its activity, so each overlay method
        // checks getActivity first. Each one also replaces whatever child the container held.
        if (getActivity() == null) {
            return;
        }
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addPullableListDataNullView(
                getActivity(), mLayoutContainer,getString(R.string.teacher_no_dynamic) , R.string.no_more_dynamic, false));
    }

    private void showNetNullLayout() {
        if (getActivity() == null) {
            return;
        }
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(
                getActivity(), mLayoutContainer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading view goes up before refresh, so the retry shows progress in
                        // place of the offline view.
                        showLoadingAni();
                        refresh();
                    }
                }));
    }

    private void showLoadDataFail() {
        if (getActivity() == null) {
            return;
        }
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(
                getActivity(), mLayoutContainer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingAni();
                        refresh();
                    }
                }));
    }

    private void hideLayoutContainer() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_more_detail:
                // The tag carries the bean for that row; a view with no tag is ignored.
                if(v.getTag() != null){
                    TeacherDynamicBean bean = (TeacherDynamicBean)v.getTag();
                    gotoDetail(bean);
                }
                break;
        }
    }

    private void gotoDetail(TeacherDynamicBean bean){
        if(bean != null){
            String id = bean.getDynamicId();
            Bundle bundle = new Bundle();
            bundle.putString("dynamic_detail_id",id);
            bundle.putInt("dynamic_detail_type",bean.getType());
            bundle.putString("dynamic_detail_title",bean.getTitle());
            bundle.putString("dynamic_detail_content",bean.getContent());

            // Only a shareWeixin value of exactly 1 shows the share entrance in the detail screen.
            bundle.putBoolean("dynamic_show_share_entrance",bean.getShareWeixin() == 1 ? true : false);

            openActivity(DynamicDetailActivity.class,bundle);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPhotoItemClick(int pos, String firstFileId,ArrayList<String> fileIdList) {
        // The viewer gets the tapped file id plus the whole id list, with show_img_type fixed at
        // 1.
        Bundle b = new Bundle();
        b.putString("firstFileId",firstFileId);
        b.putStringArrayList("fileIds",fileIdList);
        b.putInt("show_img_type",1);
        openActivity(DownloadImgActivity.class,b);
    }


    @Override
    public void showLoadingAni() {
        if (getActivity() == null) {
            return;
        }

        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(getActivity(), mLayoutContainer));
    }

    /**
     * biz call
     * @param list
     */
    @Override
    public void loadLocalCacheData(List<TeacherDynamicBean> list) {
        // Cached data replaces the adapter's contents and removes any overlay.
        hideLayoutContainer();
        mAdapter.setData(list);
    }

    @Override
    public void getDynamicListDataNull(boolean isFinishLoadMore) {
        mIsLoading = false;

        finishRefreshAni();
        if (isFinishLoadMore) {
            finishLoadAni(true);
        }
        if(mAdapter.getCount() == 0){
            showNoDataLayout();
        }

    }

    @Override
    public void clearLocalRefreshNewData(List<TeacherDynamicBean> list) {
        mIsLoading = false;

        // Unlike refreshDynamicListSuccess, this replaces the whole list instead of prepending.
        // The unread count is reset to 0 in both the manager and the host.
        finishRefreshAni();
        hideLayoutContainer();
        mAdapter.setData(list);
        // the server has more than this page: load-more goes on from it
        finishLoadAni(false);
        notifyDynamicCount(0);
    }

    @Override
    public void refreshDynamicListSuccess(List<TeacherDynamicBean> list) {
        mIsLoading = false;

        finishRefreshAni();
        // The overlay is removed only when the list was empty, because only then could an empty or
        // failure view be covering it.
        if (mAdapter.getCount() == 0) {
            hideLayoutContainer();
        }

        mAdapter.addToHead(list);
        // The test uses the total after prepending. With 12 items in total the footer reports no
        // more; with 20, load-more stays available.
        finishLoadAni(mAdapter.getCount() < 15);
        notifyDynamicCount(0);
    }

    @Override
    public void refreshDynamicListFail() {
        mIsLoading = false;

        finishRefreshAni();
        // With items already shown, a failure is only a toast. With none, the failure view with
        // its retry click takes over.
        if (mAdapter.getCount() > 0) {
            DialogMessage.showToast(getContext(),R.string.load_fail_try_again);
        }else {
            showLoadDataFail();
        }
    }

    private void finishRefreshAni(){
        mDynamicPfl.refreshComplete();
    }

    private void finishLoadAni(boolean IsNoMore){
        if(IsNoMore){
            // The two flags are always opposite: (true, false) marks the end of the list, and
            // (false, true) leaves more to load.
            mDynamicLmLvc.loadMoreFinish(true, false);
        }else {
            mDynamicLmLvc.loadMoreFinish(false, true);
        }
    }

    @Override
    public void loadDynamicListSuccess(List<TeacherDynamicBean> list) {
        mIsLoading = false;

        finishRefreshAni();

        mAdapter.addToLast(list);
        // Here the size of the new page decides, not the adapter total. A page of 9 ends
        // load-more; a page of 15 keeps it open.
        finishLoadAni(list.size() < 15);

    }

    @Override
    public void loadDynamicListFail() {

        mIsLoading = false;

        finishRefreshAni();
        DialogMessage.showToast(getContext(),R.string.load_fail_try_again);
        // The footer stays open after a failure, so scrolling down again retries.
        finishLoadAni(false);
    }

    private void notifyDynamicCount(int count) {

        // The unread count goes both into the shared data manager and to the host activity, which
        // can be missing if the cast in initData found no activity.
        mFTmgr.setDynamicUnreadCount(count);
        if (mCallBack != null) {
            // 调用接口更新标示状态
            mCallBack.updateDynamicReadFlagStatus(count);
        }
    }


    @Override
    public void onSmoothPosition(int position) {
        // setSelection jumps straight to the row, with no scroll animation.
        mDynamicLv.setSelection(position);
    }

    @Override
    public void onClickDetail(TeacherDynamicBean bean) {
        gotoDetail(bean);
    }
}

/*
 * Base for list screens with pull-to-refresh and load-more. It inflates a frame holding the list
 * and a status container, and after view creation it builds the adapter, wires the header and
 * footer, then makes a first request. Pull and load-more callbacks go through doRefresh and
 * doLoadMore, which check the shared loading flag and the network before handing off to the
 * subclass's onRefresh or onLoadMore. showLoadAnimator, showDataReady and notifyDataAllRemoved
 * switch between the status container and the list so that one is visible at a time.
 */
package com.prirator.android.mt.teacher.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.view.CustomPtrFooter;
import com.prirator.android.mt.teacher.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.teacher.view.CustomView;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class SFListFragment<ItemBean> extends AbstractBaseListFragment implements PtrHandler, LoadMoreHandler {

    protected PtrFrameLayout ptrFrame;
    protected LoadMoreListViewContainer loadMoreContainer;
    /**
     * Set true by doRefresh and doLoadMore, and nothing in this class clears it. Subclasses must
     * call setLoading(false) when a request ends, or every later pull, refresh and load-more is
     * refused.
     */
    private boolean isLoading = false;

    /**
     * 页面数据加载、状态布局
     */
    protected LinearLayout mLayoutContainer;

    /**
     * Supplied by initAdapter; its count decides the offline and empty-list branches in doRefresh
     * and doLoadMore.
     */
    protected ListViewDataAdapter<ItemBean> mAdapter;

    protected boolean isLoading() {
        return isLoading;
    }

    protected void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sf_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    protected void initView(View view) {
        ptrFrame = (PtrFrameLayout) view.findViewById(R.id.express_pfl);
        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.express_loadmore_container);
        mLayoutContainer = (LinearLayout) view.findViewById(R.id.layout_message);
    }

    /**
     * 公共初始化方法，无额外的特殊操作。
     * 额外操作请将方法单独写出，加到在前面调用。
     */
    protected void initData() {
        initListView();
        initRefreshListener();
        initLoadMoreListener();
        firstRequest();
    }

    protected void firstRequest() {
        // Offline on first load shows the no-network layout with a retry. Online, doRefresh runs
        // first and may already show the loading view for an empty list; showLoadAnimator then
        // shows it in every case.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            showNetNullLayout();
        } else {
            doRefresh();
            showLoadAnimator();
        }
    }

    protected void initListView() {
        initAdapter();
        // initAdapter must assign mAdapter; if it stays null this fails before the list is used.
        if (mAdapter == null) {
            throw new IllegalStateException("mAdapter must be initialized.");
        }
        getListView().setAdapter(mAdapter);
    }

    protected abstract void initAdapter();

    private void initRefreshListener() {
        // The header serves as both the pull view and a UI handler so it follows pull progress,
        // while this fragment decides whether a pull may start.
        final CustomPtrHeader header = new CustomPtrHeader(getContext());
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        ptrFrame.setPtrHandler(this);
    }

    private void initLoadMoreListener() {
        final CustomPtrFooter footer = new CustomPtrFooter(getContext());
        // Footer text comes from the subclass, and the footer starts hidden.
        footer.setNoMoreHistoryTxt(getNoMoreHistoryStr());
        footer.setVisibility(View.GONE);
        loadMoreContainer.setLoadMoreView(footer);
        loadMoreContainer.setLoadMoreUIHandler(footer);
        loadMoreContainer.setLoadMoreHandler(this);
    }

    protected abstract String getNoMoreHistoryStr();

    @Override
    public String getName() {
        // Every subclass shares this name unless it overrides the method.
        return getString(R.string.not_signed_express);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // No pull while a request is in flight. The pull check runs against the list when it is
        // visible and otherwise against the frame's content, so a pull also works over the status
        // layouts.
        if (isLoading()) {
            return false;
        }
        if (getListView().getVisibility() == View.VISIBLE) {
            return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, getListView(), header);
        } else {
            return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        doRefresh();
    }

    protected abstract void onRefresh();

    protected void doRefresh() {
        if (isLoading()) {
            return;
        }
        // Offline with an empty list shows the no-network layout and collapses the header. Offline
        // with items keeps the list, collapses the header and shows a toast.
        if (!NetworkUtil.isNetworkAvailable(getContext())
                && mAdapter.getCount() == 0) {
            showNetNullLayout();
            ptrFrame.refreshComplete();
            return;
        } else if (!NetworkUtil.isNetworkAvailable(getContext())) {
            ptrFrame.refreshComplete();
            DialogMessage.showToast(getContext(), R.string.common_net_error);
            return;
        }
        setLoading(true);
        // Example: with 0 items and a network, loading is set, the pull header collapses and the
        // loading view replaces the list before onRefresh runs.
        if (mAdapter.getCount() == 0) {
            // 列表为空时先结束下拉刷新，改为显示加载动画
            ptrFrame.refreshComplete();
            showLoadAnimator();
        }
        onRefresh();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        doLoadMore();
    }

    protected void doLoadMore() {
        if (isLoading()) {
            return;
        }

        // Same network rules as doRefresh. loadMoreFinish(false, true) ends the footer's load
        // without marking the result empty and keeps more data available, so load-more can fire
        // again.
        if (!NetworkUtil.isNetworkAvailable(getContext())
                && mAdapter.getCount() == 0) {
            showNetNullLayout();
            loadMoreContainer.loadMoreFinish(false, true);
            return;
        } else if (!NetworkUtil.isNetworkAvailable(getContext())) {
            loadMoreContainer.loadMoreFinish(false, true);
            DialogMessage.showToast(getContext(), R.string.common_net_error);
            return;
        }

        setLoading(true);
        onLoadMore();
    }

    protected abstract void onLoadMore();

    protected String getCurrentUserId(){
        return CacheUtil.getUserId();
    }

    /**
     * 显示数据不存在界面
     */
    protected void showNoDataLayout(String content) {
        // Replaces the container's content but leaves its visibility as it is; pair it with
        // notifyDataAllRemoved or showLoadAnimator so it is shown.
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addDataNullView(getContext(),
                mLayoutContainer, content));
    }

    /**
     * 显示无网络页面
     */
    protected void showNetNullLayout() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(getContext(),
                mLayoutContainer, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry shows the loading view, then doRefresh, which does nothing if a
                        // request is still flagged as loading.
                        showLoadAnimator();
                        doRefresh();
                    }
                }));
    }

    /**
     * 数据加载失败
     */
    protected void showLoadDataFail() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(
                getContext(), mLayoutContainer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapses any pull header before retrying.
                        ptrFrame.refreshComplete();
                        showLoadAnimator();
                        doRefresh();
                    }
                }));
    }

    /**
     * 显示正在加载页面
     */
    protected void showLoadAnimator() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(getContext(),
                mLayoutContainer));
    }

    /**
     * 网络异常、加载失败以及列表为空都使用同一个布局，所以请统一使用该方法显示数据
     */
    protected void showDataReady() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
    }

    /**
     * 移除数据列表，并显示空布局
     */
    protected void notifyDataAllRemoved() {
        // Clears the adapter's backing list in place and shows the container with whatever it
        // already holds; call showNoDataLayout to put the empty message in it.
        mAdapter.getDataList().clear();
        mAdapter.notifyDataSetChanged();
        mLayoutContainer.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }
}

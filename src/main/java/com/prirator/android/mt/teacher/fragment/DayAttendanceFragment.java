/*
 * Shows one day's attendance records in a list with pull-to-refresh at the top and load-more at
 * the bottom. Requests go through DayAttendanceBiz, which reports back through the
 * QueryAttendanceCallBack methods. mIsLoading blocks a second request while one is running, and
 * each callback clears it. An overlay container shows loading, offline, empty or failure views
 * until the first successful result arrives, tracked by isFirstLoading. The day comes from the
 * fragment arguments read in onCreateView, which runs before onViewCreated creates the biz object.
 */
package com.prirator.android.mt.teacher.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.TeacherAttendanceAdapter;
import com.prirator.android.mt.teacher.biz.DayAttendanceBiz;
import com.prirator.android.mt.teacher.biz.interfaces.QueryAttendanceCallBack;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.AttendanceMsgBean;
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

public class DayAttendanceFragment extends AbstractBaseListFragment implements View.OnClickListener, PtrHandler, LoadMoreHandler, QueryAttendanceCallBack {
    private final String TAG = DayAttendanceFragment.class.getSimpleName();

    private LinearLayout mLayoutContainer;
    private ImageView mCalIv;
    private ListView mDayAttenLv;
    private PtrFrameLayout mDayAttenPfl;
    private LoadMoreListViewContainer mDayAttenLmLvc;
    private TeacherAttendanceAdapter mAdapter;
    private DayAttendanceBiz mBiz;
    private boolean mIsLoading = false;

    /**
     * Stays true until the first success. While true, failures and empty results replace the
     * overlay instead of leaving the list as it is.
     */
    private boolean isFirstLoading = true;
    private long timeStamp = 0;

    public static Fragment getInstance() {
        // No arguments are set here, but onCreateView reads "currentTimeStamp" from getArguments,
        // so callers must supply them.
        Fragment fragment = new DayAttendanceFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initRefreshListener();
        initLoadMoreListener();
        // initData needs the adapter and the overlay views created by initView, and it may start a
        // request at once.
        initData();
        initListener();
    }

    private void initView(View view) {
        mDayAttenLv = (ListView) view.findViewById(android.R.id.list);
        mDayAttenPfl = (PtrFrameLayout) view.findViewById(R.id.day_attendance_pfl);
        mDayAttenLmLvc = (LoadMoreListViewContainer) view.findViewById(R.id.day_attendance_lmlvc);
        mCalIv = (ImageView) view.findViewById(R.id.quit_fab);
        mLayoutContainer = (LinearLayout) view.findViewById(R.id.layout_message);
    }

    /**
     * 初始化pulltoRefresh监听器
     */
    private void initRefreshListener() {
        final CustomPtrHeader header = new CustomPtrHeader(getContext());
        mDayAttenPfl.setHeaderView(header);
        mDayAttenPfl.addPtrUIHandler(header);
        mDayAttenPfl.setPtrHandler(this);
    }

    /**
     * 初始化loadmore监听器
     */
    private void initLoadMoreListener() {
        final CustomPtrFooter footer = new CustomPtrFooter(getContext());
        footer.setVisibility(View.GONE);
        mDayAttenLmLvc.setLoadMoreView(footer);
        mDayAttenLmLvc.setLoadMoreUIHandler(footer);
        mDayAttenLmLvc.setLoadMoreHandler(this);
    }

    private void initData() {
        mAdapter = new TeacherAttendanceAdapter(getActivity());
        mDayAttenLv.setAdapter(mAdapter);
        mBiz = new DayAttendanceBiz(timeStamp, this);
        // When offline, no request is made; the offline view's retry button calls refresh later.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showNetNullLayout();
        } else{
            showLoadAnimator();
            mBiz.loadDefaultData();
        }
    }

    private void initListener() {
        mCalIv.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        timeStamp = getArguments().getLong("currentTimeStamp");
        View view = inflater.inflate(R.layout.fragment_day_attendance, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quit_fab:
                getFragmentManager().popBackStack();
                break;
        }
    }

    private void refresh() {
        if (!mIsLoading) {
            // The offline view is shown only when nothing has been loaded yet. If records exist, a
            // toast is shown and the request is still sent.
            if (!NetworkUtil.isNetworkAvailable(getActivity())
                    && mAdapter.getCount() == 0) {
                showNetNullLayout();
                mDayAttenPfl.refreshComplete();
            } else {
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    DialogMessage.showToast(getActivity(), R.string.common_net_error);
                }
                mIsLoading = true;
                // An empty list reloads the default data; otherwise the biz is asked to refresh.
                if (mAdapter.getCount() == 0) {
                    mBiz.loadDefaultData();
                } else {
                    mBiz.refresh();
                }
            }
        }
    }

    private void load() {
        if (!mIsLoading) {
            if (!NetworkUtil.isNetworkAvailable(getActivity())
                    && mAdapter.getCount() == 0) {
                showNetNullLayout();
                // Arguments are (empty result, has more); passing true for has-more keeps the
                // footer usable for a retry.
                mDayAttenLmLvc.loadMoreFinish(false, true);
            } else if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                mDayAttenLmLvc.loadMoreFinish(false, true);
                DialogMessage.showToast(getActivity(), R.string.common_net_error);
            } else {
                mIsLoading = true;
                mBiz.loadMore();
            }
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        load();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pulling is refused while a request is running, and also while the loading overlay is
        // present; its iv_loadding view is looked up to detect this.
        if (mIsLoading) return false;
        if(mLayoutContainer.findViewById(R.id.iv_loadding)!=null){
            header.setVisibility(View.INVISIBLE);
            return false;
        }else
        header.setVisibility(View.VISIBLE);
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mDayAttenLv, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    private void showLoadAnimator() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        // Makes the container visible again, because hideLayoutContainer sets it to GONE.
        mLayoutContainer.addView(CustomView.addLoaddingView(getActivity(), mLayoutContainer));
    }

    private void showNoDataLayout() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addDataNullView(getActivity(),
                mLayoutContainer, getActivity().getString(R.string.teacher_no_attendance)));
    }

    private void showNetNullLayout() {
        mLayoutContainer.removeAllViews();
        // The retry button restarts the loading animation and goes through refresh, so the same
        // network and mIsLoading checks apply.
        mLayoutContainer.addView(CustomView.addWifiOffView(getActivity(), mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadAnimator();
                refresh();
            }
        }));
    }

    private void showLoadDataFail() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(getActivity(),
                mLayoutContainer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadAnimator();
                        refresh();
                    }
                }));
    }

    private void hideLayoutContainer() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
        mDayAttenLv.setVisibility(View.VISIBLE);
    }

    public void retractPfl() {
        if (mDayAttenPfl.isRefreshing()) {
            mDayAttenPfl.refreshComplete();
        }
    }

    public void retractLmLv() {

    }

    /**
     * Closes both the pull header and the load-more footer, but leaves mIsLoading unchanged.
     */
    public void retractAnimator() {
        if (mDayAttenPfl.isRefreshing()) {
            mDayAttenPfl.refreshComplete();
        }
        mDayAttenLmLvc.loadMoreFinish(false, true);
    }

    private void refreshComplete() {
        mIsLoading = false;
        // Clears the loading flag even if no pull header was open, as with the first load started
        // from initData.
        if (mDayAttenPfl.isRefreshing()) mDayAttenPfl.refreshComplete();
    }

    @Override
    public void refreshAttenSuccess(List<AttendanceMsgBean> list) {
        if (isFirstLoading) {
            hideLayoutContainer();
            // A batch of fewer than 15 records is taken as the last one. For example, 12 records
            // finish load-more with has-more false, so the footer stops asking.
            if (list.size() < 15) {
                mDayAttenLmLvc.loadMoreFinish(false, false);
            } else {
                mDayAttenLmLvc.loadMoreFinish(false, true);
            }
            isFirstLoading = false;
        }
        refreshComplete();
        // Refreshed records go to the top of the list, while load-more results go to the tail.
        mAdapter.addToHead(list);
    }

    @Override
    public void refreshAttenFail() {
        if (isFirstLoading) {
            showLoadDataFail();
        }
        refreshComplete();
    }

    @Override
    public void loadAttenSuccess(List<AttendanceMsgBean> list) {
        if (isFirstLoading) {
            hideLayoutContainer();
            isFirstLoading = false;
        }
        // Every load-more result, not only the first, decides from its size whether more can be
        // requested.
        if (list.size() < 15) {
            mDayAttenLmLvc.loadMoreFinish(false, false);
        } else {
            mDayAttenLmLvc.loadMoreFinish(false, true);
        }
        mAdapter.addToTail(list);
        mIsLoading = false;
    }

    @Override
    public void loadAttenFail() {
        if (isFirstLoading) {
            showLoadDataFail();
        }
        // The footer is left able to load more, so scrolling to the end retries.
        mDayAttenLmLvc.loadMoreFinish(false, true);
        mIsLoading = false;
    }

    @Override
    public void getAttenDataNull() {
        // Clears mIsLoading and closes the header before choosing what to show for an empty
        // result.
        refreshComplete();
        if (isFirstLoading) {
            showNoDataLayout();
        } else if (mBiz.currentType == 0) {
            mIsLoading = false;
            mDayAttenLmLvc.loadMoreFinish(true, false);
        }
    }
}

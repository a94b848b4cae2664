/*
 * Shows the leave requests waiting for this teacher's approval, with pull-down refresh and pull-up
 * paging. initData registers the fragment with the workbench observable, builds the presenter and
 * adapter in "approval" mode and starts the first refresh. Gestures reach refresh() and load(),
 * which set isLoading and ask the presenter for data. The presenter answers through the view
 * callbacks, which clear isLoading, fill the adapter, end the indicators and swap the status view
 * in mLayoutContainer. Notices and action events reload the list or change single rows, and count
 * changes go to the host activity through the callback.
 */
package com.prirator.android.mt.teacher.fragment.teacherleaveapproval;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.teacherleave.TeacherLeaveDetailActivity;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.teacherleave.ITeacherLeaveManagerView;
import com.prirator.android.mt.teacher.biz.teacherleave.TeacherLeaveAdapter;
import com.prirator.android.mt.teacher.biz.teacherleave.TeacherLeaveManagerPresenter;
import com.prirator.android.mt.teacher.biz.teacherleave.impl.LeaveUnDealCountCallBack;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.teacherleave.LocalLeaveActionEvent;
import com.prirator.android.mt.teacher.fragment.AbstractBaseListFragment;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.SecurityTypeMsg;
import com.prirator.android.mt.teacher.model.leave.TeacherLeaveMsgBean;
import com.prirator.android.mt.teacher.model.teacherleave.TeacherLeaveMeta;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.view.CustomPtrFooter;
import com.prirator.android.mt.teacher.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.loadview.SFLoadingView;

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
 * 待审批的事假列表界面
 */
public class TeacherLeaveApprovalFragment extends AbstractBaseListFragment implements LoadMoreHandler, PtrHandler,
        AdapterView.OnItemClickListener, Observer, ITeacherLeaveManagerView, SFLoadingView.LoadingRefreshListener {
    /**
     * Presenter built in "approval" mode; its lastTimeStamp is set to 0 before each full reload,
     * and its mList size decides whether paging can go on.
     */
    private TeacherLeaveManagerPresenter mBiz;

    private ListView mLeaveLv;

    private LoadMoreListViewContainer mLeaveLmLvc;

    private PtrFrameLayout mLeavePfl;

    private TeacherLeaveAdapter mAdapter;

    // 是否正在拉取数据的标记，根据此判断是否可拉取数据
    private boolean isLoading = false;

    // 用于标记下拉刷新时是否为第一次拉取数据，来统一错误处理
    private boolean isFirstLoading = true;

    /**
     * The host activity itself, cast in initData; it gets the unapproved count and its decrements.
     */
    private LeaveUnDealCountCallBack mCallBack;

    /**
     * Holds at most one status view at a time (loading, no data, no network or load failed),
     * because every show method clears it first.
     */
    private LinearLayout mLayoutContainer;

    @Override
    public String getName() {
        // Title comes from a string resource, so it follows the device language.
        return getString(R.string.teacher_leave_for_approval);
    }

    /**
     * 收到教师请假审批的通知时刷新列表
     * 
     * @param observable
     * @param o
     */
    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof SecurityTypeMsg) {
            SecurityTypeMsg security = (SecurityTypeMsg) o;
            SystemNoticeType type = security.getType();
            // The payload is cast only after the type check, so notices of other types never
            // reach the cast.
            // Only LEAVE_TEACHER notices whose type is "approval" trigger a reload; other notice
            // types and user params are ignored.
            if (type.equals(SystemNoticeType.LEAVE_TEACHER)) {
                TeacherLeaveMeta teacherLeaveMeta = (TeacherLeaveMeta) security.getMsg();
                String userParam = teacherLeaveMeta.getType();
                if ("approval".equals(userParam)) {
                    // This calls the handler directly, so it reloads without checking or setting
                    // isLoading, unlike refresh().
                    onEventMainThread(Event.LOCAL_MODIFY_SELF_LEAVE_REFRESH);
                }
            }
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
        case LOCAL_MODIFY_SELF_LEAVE_REFRESH:
            // Zeroing the timestamp before refresh makes this a full reload, the same way
            // refresh() starts one.
            mBiz.lastTimeStamp = 0;
            mBiz.refresh();
            break;
        default:
            break;
        }
    }

    /**
     * 事假的审批请求的post的成功与否回调
     * 
     * @param localLeaveActionEvent
     */
    public void onEventMainThread(LocalLeaveActionEvent localLeaveActionEvent) {
        String leaveId = localLeaveActionEvent.getLeaveId();
        // Events without a leave id are dropped, because both actions look rows up by that id.
        if (GeneralUtils.isNullOrEmpty(leaveId)) {
            return;
        }

        switch (localLeaveActionEvent.getAction()) {
        case 1:
            if (mAdapter != null) {
                // Action 1 removes the row. The count is lowered only when a row was really
                // removed, so a repeated event for the same id does not lower it twice.
                boolean isRemoveSuccess = mAdapter.removeItemByLeaveId(leaveId);
                checkAdapterIsEmpty(isRemoveSuccess);
                if (mCallBack != null && isRemoveSuccess) {
                    mCallBack.unApprovalCountDesc();
                }
            }

            break;
        case 3:
            if (mAdapter != null) {
                // Action 3 only marks the row in place; the list size and the count stay the same.
                mAdapter.setItemInApprovalByLeaveId(leaveId);
            }
            break;
        default:
            break;
        }

    }

    private void checkAdapterIsEmpty(boolean isRemoveSuccess) {
        // Shows the empty page only when a removal just emptied the list, for example when the
        // last of one rows is approved.
        if (isRemoveSuccess && mAdapter != null && mAdapter.isEmpty()) {
            showNoDataLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        TeacherLeaveMsgBean teacherLeaveBean = (TeacherLeaveMsgBean) adapterView.getItemAtPosition(i);
        Bundle bundle = new Bundle();
        // Only statuses 0 to 5 open the detail screen; a row with any other status does nothing on
        // tap.
        switch (teacherLeaveBean.getStatus()) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            bundle.putString("leave_detail_id", teacherLeaveBean.getId());
            bundle.putString("leave_user_param", "approval");
            bundle.putInt("approval_leave_form_status", teacherLeaveBean.getStatus());
            // "read" is false only when the workflow user status is 1. For example, status 2 with
            // workflow status 1 opens the detail with read=false.
            bundle.putBoolean("read", teacherLeaveBean.getWorkflowUserStatus() == 1 ? false : true);
            openActivityForResult(TeacherLeaveDetailActivity.class, bundle, 325);
            break;
        default:
            break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teacher_leave_manager, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initData uses mLeaveLv and mLayoutContainer. Listeners
        // are added last, once mBiz and mAdapter exist.
        initView(view);
        initData();
        initLoadMoreListener();
        initRefreshListener();
        initListener();
    }

    protected void initView(View rootView) {
        mLeaveLv = getListView();
        mLeaveLmLvc = (LoadMoreListViewContainer) rootView.findViewById(R.id.leave_lmlvc);
        mLeavePfl = (PtrFrameLayout) rootView.findViewById(R.id.leave_pfl);
        mLayoutContainer = (LinearLayout) rootView.findViewById(R.id.layout_message);
    }

    protected void initData() {
        // Paired with deleteObserver in onDestroy; until then the singleton keeps a reference to
        // this fragment.
        FTWorkbenchManager.getInstance().addObserver(this);// 添加到观察者列表
                                                           // 为数目小红点刷新做准备
        mCallBack = (LeaveUnDealCountCallBack) getActivity();
        mBiz = new TeacherLeaveManagerPresenter(this, "approval");
        mAdapter = new TeacherLeaveAdapter(getContext(), "approval");
        mLeaveLv.setAdapter(mAdapter);
        // When offline at startup, the no-network page is shown and no request is sent. When
        // online, refresh() sets isLoading, and the loading view then also blocks pull-down in
        // checkCanDoRefresh.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            showNetNullLayout();
        } else {
            refresh();
            showLoadAnimator();
        }
    }

    private void initListener() {
        mLeaveLv.setOnItemClickListener(this);
    }

    /**
     * 处理下拉刷新的业务逻辑
     */
    private void refresh() {
        // 正在拉取数据时直接中断此次refresh
        if (!isLoading) {
            // There are three outcomes. Online, the list reloads. Offline with rows, for example 5
            // rows shown, the pull indicator ends, a toast appears and the rows stay. Offline and
            // empty, the no-network page is shown.
            if (NetworkUtil.isNetworkAvailable(getContext()) || mAdapter.getCount() != 0) {
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    isLoading = true;
                    mBiz.lastTimeStamp = 0;
                    mBiz.refresh();
                } else {
                    mLeavePfl.refreshComplete();
                    DialogMessage.showToast(getContext(), R.string.common_net_error);
                    // 网络不可用但列表有数据时，继续显示原数据
                }
            } else {
                showNetNullLayout();
                mLeavePfl.refreshComplete();
            }
        }
    }

    /**
     * 上拉刷新的处理
     */
    private void load() {
        // A page request starts only when nothing is loading, and it keeps the timestamp, unlike
        // refresh().
        if (!isLoading) {
            if (!NetworkUtil.isNetworkAvailable(getContext()) && mAdapter.getCount() == 0) {
                // 无网络且列表为空时，显示无网络页面
                showNetNullLayout();
                // The cube loadMoreFinish arguments are (emptyResult, hasMore); false/true resets
                // the footer so the user can pull again later.
                mLeaveLmLvc.loadMoreFinish(false, true);
            } else if (NetworkUtil.isNetworkAvailable(getContext())) {
                isLoading = true;
                mBiz.load();
            } else {
                mLeaveLmLvc.loadMoreFinish(false, true);
                DialogMessage.showToast(getContext(), R.string.common_net_error);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Without this the singleton observable would keep notifying, and holding, a destroyed
        // fragment.
        FTWorkbenchManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * 底部上拉刷新相关属性的初始化
     */
    private void initLoadMoreListener() {
        CustomPtrFooter customPtrFooter = new CustomPtrFooter(getContext());
        customPtrFooter.setNoMoreHistoryTxt(getString(R.string.no_more_teacher_approval));
        // The footer starts hidden; the same object is both the load-more view and its UI handler.
        customPtrFooter.setVisibility(View.GONE);
        mLeaveLmLvc.setLoadMoreView(customPtrFooter);
        mLeaveLmLvc.setLoadMoreUIHandler(customPtrFooter);
        mLeaveLmLvc.setLoadMoreHandler(this);
    }

    /**
     * 顶部下拉刷新相关属性的初始化
     */
    private void initRefreshListener() {
        CustomPtrHeader customPtrHeader = new CustomPtrHeader(getContext());
        mLeavePfl.setHeaderView(customPtrHeader);
        mLeavePfl.addPtrUIHandler(customPtrHeader);
        mLeavePfl.setPtrHandler(this);
    }

    private void showLoadAnimator() {
        // Presenter callbacks can arrive after the fragment is detached; with no context, no view
        // can be built, so every show method returns early.
        if (getContext() == null) {
            return;
        }
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(getContext(), mLayoutContainer));
    }

    private void showDataReady() {
        if (getContext() == null) {
            return;
        }
        mLayoutContainer.removeAllViews();
        // Hiding the container uncovers the list once data has arrived.
        mLayoutContainer.setVisibility(View.GONE);
    }

    private void showNoDataLayout() {
        if (getContext() == null) {
            return;
        }
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addPullableListDataNullView(getContext(), mLayoutContainer,
                getString(R.string.no_teacher_approval_history), R.string.no_more_teacher_approval, false));
    }

    private void showNetNullLayout() {
        if (getContext() == null) {
            return;
        }
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(getContext(), mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loader first. If the device is still offline and the list is
                // empty, refresh() replaces it with this page again.
                showLoadAnimator();
                refresh();
            }
        }));
    }

    private void showLoadDataFail() {
        if (getContext() == null) {
            return;
        }
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(getContext(), mLayoutContainer,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadAnimator();
                        refresh();
                    }
                }));
    }

    /**
     * 上拉加载更多
     *
     * @param loadMoreContainer
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        load();
    }

    /**
     * 下拉刷新
     *
     * @param frame
     * @param content
     * @param header
     * @return
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down is refused while a request is running, or while the loading view (id
        // iv_loadding) sits in the container. In that case the header is hidden so no stray arrow
        // shows.
        if (!isLoading) {
            View loadingView = mLayoutContainer.findViewById(R.id.iv_loadding);
            if (loadingView != null) {
                header.setVisibility(View.INVISIBLE);
                return false;
            } else {
                header.setVisibility(View.VISIBLE);
                // Otherwise the library decides whether the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mLeaveLv, header);
            }
        } else {
            return false;
        }
    }

    /**
     * 下拉刷新
     *
     * @param frame
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    @Override
    public void loadLeaveMsgNull() {
        isLoading = false;
        // An empty reply still counts as the first load being done, so later refresh failures will
        // show a toast.
        isFirstLoading = false;
        if (mAdapter.isEmpty()) {
            showNoDataLayout();
        }
        // Marks an empty result with no more pages, so the footer stops asking.
        mLeaveLmLvc.loadMoreFinish(true, false);
    }

    @Override
    public void refreshLeaveMsgNull() {
        isLoading = false;
        isFirstLoading = false;
        if (mAdapter.isEmpty()) {
            showNoDataLayout();
        }
        mLeavePfl.refreshComplete();
    }

    @Override
    public void loadLeaveMsgFail() {
        isLoading = false;
        if (getContext() != null) {
            DialogMessage.showToast(getContext(), R.string.load_fail_try_again);
        }
        if (mAdapter.isEmpty()) {
            // A failed page load shows the failure page only if nothing is shown. The footer is
            // reset with hasMore true so the user can try again.
            showLoadDataFail();
        }
        mLeaveLmLvc.loadMoreFinish(false, true);
    }

    @Override
    public void refreshLeaveMsgFail() {
        isLoading = false;
        mLeavePfl.refreshComplete();
        // Both indicators are ended, because a failed reload must leave neither the header nor the
        // footer spinning.
        mLeaveLmLvc.loadMoreFinish(false, true);
        // isFirstLoading stays true until a reload succeeds or comes back empty. So the first
        // failure shows only the failure page, while later failures also show a toast.
        if (isFirstLoading) {
            // 第一次拉取失败且列表为空时显示加载失败页面
            if (mAdapter.isEmpty()) {
                showLoadDataFail();
            }
        } else {
            if (getContext() != null) {
                DialogMessage.showToast(getContext(), R.string.load_fail_try_again);
            }
            if (mAdapter.isEmpty()) {
                showLoadDataFail();
            }
        }
    }

    @Override
    public void loadLeaveMsgSuccess(List<TeacherLeaveMsgBean> dataList) {
        isLoading = false;
        // 刚获取到数据后
        showDataReady();
        // 如果数据数目小于15，那么基本是已经取完数据了
        if (mBiz.mList.size() < 15) {
            mLeaveLmLvc.loadMoreFinish(true, false);
        } else {
            // 继续load
            mLeaveLmLvc.loadMoreFinish(false, true);
        }
        // The adapter is filled last, after the status view is hidden and the footer state is set.
        mAdapter.setDataList(dataList);
    }

    @Override
    public void refreshLeaveMsgSuccess(List<TeacherLeaveMsgBean> dataList) {
        isLoading = false;
        // A successful reload ends the first-load phase for error handling.
        isFirstLoading = false;
        showDataReady();
        // 如果数据数目小于15，那么基本是已经取完数据了
        if (mBiz.mList.size() < 15) {
            mLeaveLmLvc.loadMoreFinish(true, false);
        } else {
            // 继续load
            mLeaveLmLvc.loadMoreFinish(false, true);
        }
        // Ends the pull-down header, which the paging success path never touches.
        mLeavePfl.refreshComplete();
        mAdapter.setDataList(dataList);
    }

    @Override
    public void onGetUnDealCount(int unApprovalCount) {
        // Checks that the activity is still attached, because the count can come back after the
        // fragment leaves its activity.
        if (mCallBack != null && getActivity() != null) {
            mCallBack.updateUnApprovalCount(unApprovalCount);
        }
    }

    @Override
    public void doRefresh() {
        // Called from the loading view's retry; it shows the loader before refresh() so the user
        // sees progress at once.
        showLoadAnimator();
        refresh();
    }
}

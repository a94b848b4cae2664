/*
 * Shows the teacher leave requests in which the current user is copied ("cc"), as a
 * pull-to-refresh list with load-more paging. A TeacherLeaveManagerPresenter fetches the pages and
 * reports back through the ITeacherLeaveManagerView callbacks. Those callbacks clear isLoading,
 * close the refresh or load-more indicator and hand the list to the adapter. Pushes from
 * FTWorkbenchManager and local leave events trigger reloads, mark items read or remove them, and
 * unread counts reach the host activity through LeaveUnDealCountCallBack. One overlay container
 * shows the loading, empty, offline or failure view over the list.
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
 *  老师请假审批通知抄送fragment
 */

public class TeacherLeaveCcFragment extends AbstractBaseListFragment implements LoadMoreHandler, PtrHandler,
        AdapterView.OnItemClickListener, Observer, ITeacherLeaveManagerView, SFLoadingView.LoadingRefreshListener {
    /**
     * Type key passed to the presenter, the adapter and the detail screen, and matched against the
     * type of pushed leave notices so that only cc notices cause a reload.
     */
    private static final String LEAVE_TYPE_USER = "cc";
    private TeacherLeaveManagerPresenter mBiz;
    private TeacherLeaveAdapter mAdapter;
    private PtrFrameLayout mLeavePfl;
    private LoadMoreListViewContainer mLeaveLmLvc;
    private ListView mLeaveLv;

    // 未处理数量更新接口
    private LeaveUnDealCountCallBack mCallBack;
    /**
     * Set before each presenter refresh or load started by refresh() or load(), and cleared in
     * every success, empty and failure callback; while it is true, refresh() and load() do nothing
     * and pull-down is refused.
     */
    private boolean isLoading = false;
    /**
     * Stays true until the first empty result or the first successful refresh; refreshLeaveMsgFail
     * uses it to leave out the failure toast on the initial load.
     */
    private boolean isFirstLoading = true;
    /**
     * Overlay holding at most one status view, because each show method clears it before adding a
     * view; showDataReady empties and hides it.
     */
    private LinearLayout mLayoutContainer;

    @Override
    public String getName() {
        return getString(R.string.teacher_leave_for_cc);
    }

    /**
     * 接收user message push
     * @param o
     * @param arg SecurityTypeMsg
     */
    @Override
    public void update(Observable o, Object arg) {
        // Only SecurityTypeMsg payloads are considered. For a LEAVE_TEACHER notice the message is
        // cast to TeacherLeaveMeta, so that notice type must carry one. A matching cc notice is
        // handled like a local refresh event.
        if (arg instanceof SecurityTypeMsg) {
            SecurityTypeMsg securityTypeMsg = (SecurityTypeMsg) arg;
            SystemNoticeType type = securityTypeMsg.getType();
            if (type.equals(SystemNoticeType.LEAVE_TEACHER)
                    && LEAVE_TYPE_USER.equals(((TeacherLeaveMeta) securityTypeMsg.getMsg()).getType())) {
                onEventMainThread(Event.LOCAL_MODIFY_SELF_LEAVE_REFRESH);
            }
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case LOCAL_MODIFY_SELF_LEAVE_REFRESH:
                // The timestamp is reset to zero before the presenter refresh, as refresh() also
                // does. This path calls the presenter directly, without the isLoading flag or the
                // network check that refresh() applies.
                mBiz.lastTimeStamp = 0L;
                mBiz.refresh();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(LocalLeaveActionEvent event) {
        String leaveId = event.getLeaveId();
        // Events with a null or empty leave id are ignored for both actions.
        if (!GeneralUtils.isNullOrEmpty(leaveId)) {
            switch (event.getAction()) {
                case 2:
                    // 注册接受已读的消息
                    if (mAdapter != null) {
                        // The host's cc unread count is lowered only when the adapter returns true
                        // for this id and a host callback exists.
                        if (mAdapter.setItemReadByLeaveId(leaveId) && mCallBack != null) {
                            mCallBack.unCCCountDesc();
                        }
                    }
                    break;
                case 1:
                    // 注册接受删除的消息
                    if (mAdapter != null) {
                        mAdapter.removeItemByLeaveId(leaveId);
                    }
                    // After a removal the empty view appears once no rows are left; for example,
                    // deleting the only remaining row shows it.
                    checkAdapterIsEmpty(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the empty view only when the flag is true and the adapter exists and has no rows.
     */
    private void checkAdapterIsEmpty(boolean result) {
        if (result && mAdapter != null && mAdapter.isEmpty()) {
            showNoDataLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeacherLeaveMsgBean leaveMsgBean = (TeacherLeaveMsgBean) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        // Only statuses 1 through 5 open the detail screen; a click on a row with any other status
        // does nothing.
        switch (leaveMsgBean.getStatus()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                bundle.putString("leave_detail_id", leaveMsgBean.getId());
                bundle.putString("leave_user_param", LEAVE_TYPE_USER);
                // The read flag is true only when getIsRead() returns exactly 1.
                bundle.putBoolean("read", leaveMsgBean.getIsRead() == 1);
                openActivityForResult(TeacherLeaveDetailActivity.class, bundle, 325);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Inflates without a parent, so layout params from the container are not applied to the
        // root view.
        return inflater.inflate(R.layout.fragment_teacher_leave_manager, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: initView must run first because initData sets the adapter on mLeaveLv.
        // initData may start the first refresh before the pull and load-more handlers are
        // attached.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initLoadMoreListener();
        initRefreshListener();
        initListener();
    }

    protected void initView(View view) {
        mLeaveLv = this.getListView();
        mLeaveLmLvc = (LoadMoreListViewContainer) view.findViewById(R.id.leave_lmlvc);
        mLeavePfl = (PtrFrameLayout) view.findViewById(R.id.leave_pfl);
        mLayoutContainer = (LinearLayout) view.findViewById(R.id.layout_message);

    }

    protected void initData() {
        // 注册接收消息
        FTWorkbenchManager.getInstance().addObserver(this);
        // The host activity must implement LeaveUnDealCountCallBack, otherwise this cast throws.
        mCallBack = (LeaveUnDealCountCallBack) getActivity();
        mBiz = new TeacherLeaveManagerPresenter(this, LEAVE_TYPE_USER);
        mAdapter = new TeacherLeaveAdapter(getContext(), LEAVE_TYPE_USER);
        mLeaveLv.setAdapter(mAdapter);

        // 进入默认刷新或显示网络不可用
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

    private void refresh() {
        // Example: offline with zero rows shows the offline page and closes the pull header.
        // Offline with rows keeps the list and shows a network-error toast. Online marks loading
        // and asks the presenter for a refresh from a zero timestamp.
        if (!isLoading) {
            if (!NetworkUtil.isNetworkAvailable(getContext()) && mAdapter.getCount() == 0) {
                showNetNullLayout();
                mLeavePfl.refreshComplete();
            } else if (!NetworkUtil.isNetworkAvailable(getContext())) {
                mLeavePfl.refreshComplete();
                DialogMessage.showToast(getContext(), R.string.common_net_error);
            } else {
                isLoading = true;
                mBiz.lastTimeStamp = 0L;
                mBiz.refresh();
            }
        }
    }

    private void load() {
        if (!isLoading) {
            // Mirrors refresh() for paging; when offline, load-more is finished with its second
            // argument true, so paging is not marked as ended.
            if (!NetworkUtil.isNetworkAvailable(getContext()) && mAdapter.getCount() == 0) {
                showNetNullLayout();
                mLeaveLmLvc.loadMoreFinish(false, true);
            } else if (!NetworkUtil.isNetworkAvailable(getContext())) {
                mLeaveLmLvc.loadMoreFinish(false, true);
                DialogMessage.showToast(getContext(), R.string.common_net_error);
            } else {
                isLoading = true;
                mBiz.load();
            }
        }
    }

    @Override
    public void onDestroy() {
        // 注销消息
        FTWorkbenchManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * 初始化加载更多View
     */
    private void initLoadMoreListener() {
        CustomPtrFooter footer = new CustomPtrFooter(getContext());
        footer.setNoMoreHistoryTxt(getString(R.string.no_more_teacher_approval));
        // The footer starts hidden.
        footer.setVisibility(View.GONE);
        mLeaveLmLvc.setLoadMoreView(footer);
        mLeaveLmLvc.setLoadMoreUIHandler(footer);
        mLeaveLmLvc.setLoadMoreHandler(this);
    }

    /**
     * 初始化刷新view
     */
    private void initRefreshListener() {
        CustomPtrHeader header = new CustomPtrHeader(getContext());
        mLeavePfl.setHeaderView(header);
        mLeavePfl.addPtrUIHandler(header);
        mLeavePfl.setPtrHandler(this);
    }

    /**
     * 显示加载动画
     */
    private void showLoadAnimator() {
        if (getContext() != null) {
            mLayoutContainer.setVisibility(View.VISIBLE);
            mLayoutContainer.removeAllViews();
            mLayoutContainer.addView(CustomView.addLoaddingView(getContext(), mLayoutContainer));
        }
    }

    /**
     * 数据准备完毕
     */
    private void showDataReady() {
        if (getContext() != null) {
            mLayoutContainer.removeAllViews();
            mLayoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * view显示-数据为空
     */
    private void showNoDataLayout() {
        if (getContext() != null) {
            mLayoutContainer.setVisibility(View.VISIBLE);
            mLayoutContainer.removeAllViews();
            mLayoutContainer.addView(CustomView.addPullableListDataNullView(getContext(), mLayoutContainer,
                    getString(R.string.no_teacher_approval_history), R.string.no_more_teacher_approval, false));
        }
    }

    /**
     * view显示-网络不可用
     */
    private void showNetNullLayout() {
        if (getContext() != null) {
            mLayoutContainer.setVisibility(View.VISIBLE);
            mLayoutContainer.removeAllViews();
            // Retry shows the loading view before refresh(). If a request is already running,
            // refresh() does nothing, and the loading view stays until that request reports back.
            mLayoutContainer.addView(CustomView.addWifiOffView(getContext(), mLayoutContainer, new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadAnimator();
                    refresh();
                }
            }));
        }
    }

    /**
     * view显示-失败，点击重新加载
     */
    private void showLoadDataFail() {
        if (getContext() != null) {
            mLayoutContainer.setVisibility(View.VISIBLE);
            mLayoutContainer.removeAllViews();
            mLayoutContainer.addView(CustomView.addLoadDataFailView(getContext(), mLayoutContainer, new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadAnimator();
                    refresh();
                }
            }));
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        load();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        boolean result = false;
        // 加载动画显示时不允许下拉刷新
        if (!isLoading) {
            // The loading view is found by its iv_loadding child. While it is shown, the header is
            // hidden and the pull is refused. Otherwise PtrDefaultHandler allows the pull only
            // when the list cannot scroll further up.
            if (mLayoutContainer.findViewById(R.id.iv_loadding) != null) {
                header.setVisibility(View.INVISIBLE);
            } else {
                header.setVisibility(View.VISIBLE);
                result = PtrDefaultHandler.checkContentCanBePulledDown(frame, mLeaveLv, header);
            }
        }
        return result;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    @Override
    public void loadLeaveMsgNull() {
        // An empty page finishes load-more with arguments true and false. The empty view is shown
        // only when the adapter has no rows.
        isLoading = false;
        isFirstLoading = false;
        if (mAdapter.isEmpty()) {
            showNoDataLayout();
        }
        mLeaveLmLvc.loadMoreFinish(true, false);
    }

    @Override
    public void refreshLeaveMsgNull() {
        isLoading = false;
        isFirstLoading = false;
        // Same handling as an empty page load, except that the pull header is closed instead of
        // the load-more footer.
        if (mAdapter.isEmpty()) {
            showNoDataLayout();
        }
        mLeavePfl.refreshComplete();
    }

    @Override
    public void loadLeaveMsgFail() {
        // Unlike a refresh failure, a failed page always toasts while attached, and isFirstLoading
        // is left unchanged.
        isLoading = false;
        if (getContext() != null) {
            DialogMessage.showToast(getContext(), R.string.load_fail_try_again);
        }
        if (mAdapter.isEmpty()) {
            showLoadDataFail();
        }
        mLeaveLmLvc.loadMoreFinish(false, true);
    }

    @Override
    public void refreshLeaveMsgFail() {
        isLoading = false;
        mLeavePfl.refreshComplete();
        // Both indicators are closed so that neither stays spinning after a failed refresh.
        mLeaveLmLvc.loadMoreFinish(false, true);
        // Before the first success or empty result, a failure shows the retry page when the list
        // is empty. After that, it shows a toast, and the retry page too while the list is empty.
        if (isFirstLoading) {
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
    public void loadLeaveMsgSuccess(List<TeacherLeaveMsgBean> result) {
        isLoading = false;
        showDataReady();
        // 判断是否能加载更多
        if (mBiz.mList.size() < 15) {
            mLeaveLmLvc.loadMoreFinish(true, false);
        } else {
            mLeaveLmLvc.loadMoreFinish(false, true);
        }
        // The adapter is given result as passed by the presenter.
        mAdapter.setDataList(result);
    }

    @Override
    public void refreshLeaveMsgSuccess(List<TeacherLeaveMsgBean> result) {
        isLoading = false;
        // Any successful refresh ends first-load mode, so later refresh failures also show a
        // toast.
        isFirstLoading = false;
        showDataReady();
        // 判断是否能加载更多
        if (mBiz.mList.size() < 15) {
            mLeaveLmLvc.loadMoreFinish(true, false);
        } else {
            mLeaveLmLvc.loadMoreFinish(false, true);
        }
        mLeavePfl.refreshComplete();
        mAdapter.setDataList(result);
    }

    @Override
    public void onGetUnDealCount(int count) {
        // Skipped when the fragment is detached or the host gave no callback.
        if (mCallBack != null && getActivity() != null) {
            mCallBack.updateUnCCCount(count);
        }
    }

    @Override
    public void doRefresh() {
        // Retry from SFLoadingView shows the loading view and then calls refresh(), which may
        // still fall back to the offline page.
        showLoadAnimator();
        refresh();
    }

}

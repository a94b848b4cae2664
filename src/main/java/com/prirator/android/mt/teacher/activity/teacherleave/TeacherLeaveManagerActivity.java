package com.prirator.android.mt.teacher.activity.teacherleave;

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
import com.prirator.android.mt.teacher.biz.teacherleave.ITeacherLeaveManagerView;
import com.prirator.android.mt.teacher.biz.teacherleave.TeacherLeaveAdapter;
import com.prirator.android.mt.teacher.biz.teacherleave.TeacherLeaveManagerPresenter;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.teacherleave.LocalLeaveActionEvent;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.leave.TeacherLeaveMsgBean;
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

/**
 * 我的请假：自己提交的请假单列表（用户类型 my）。右上角新建请假，点击条目进入详情。
 */
public class TeacherLeaveManagerActivity extends AbstractBaseListActivity implements View.OnClickListener,
        LoadMoreHandler, PtrHandler, AdapterView.OnItemClickListener, ITeacherLeaveManagerView {

    private ListView mLeaveLv;
    private LoadMoreListViewContainer mLeaveLmLvc;
    private PtrFrameLayout mLeavePfl;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mRightTv;
    private LinearLayout mLayoutContainer;
    private TeacherLeaveManagerPresenter mBiz;
    private TeacherLeaveAdapter mAdapter;
    private boolean isLoading = false;
    private boolean isFirstLoading = true;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_teacher_leave_my);
        mLeaveLv = getListView();
        mLeaveLmLvc = (LoadMoreListViewContainer) findViewById(R.id.teacher_leave_lmlvc);
        mLeavePfl = (PtrFrameLayout) findViewById(R.id.teacher_leave_pfl);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        mTitleTv.setText(getName());
        mRightTv.setText(R.string.create_leave);
        mRightTv.setVisibility(View.VISIBLE);

        mBiz = new TeacherLeaveManagerPresenter(this, Constants.TeacherLeaveUserParam.MY);
        mAdapter = new TeacherLeaveAdapter(this, Constants.TeacherLeaveUserParam.MY);
        mLeaveLv.setAdapter(mAdapter);

        CustomPtrFooter footer = new CustomPtrFooter(this);
        footer.setNoMoreHistoryTxt(getString(R.string.no_more_leave));
        footer.setVisibility(View.GONE);
        mLeaveLmLvc.setLoadMoreView(footer);
        mLeaveLmLvc.setLoadMoreUIHandler(footer);
        mLeaveLmLvc.setLoadMoreHandler(this);

        CustomPtrHeader header = new CustomPtrHeader(this);
        mLeavePfl.setHeaderView(header);
        mLeavePfl.addPtrUIHandler(header);
        mLeavePfl.setPtrHandler(this);

        mBackLl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mLeaveLv.setOnItemClickListener(this);

        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNetNullLayout();
        } else {
            refresh();
            showLoadAnimator();
        }
    }

    private void refresh() {
        if (isLoading) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(this)) {
            isLoading = true;
            mBiz.lastTimeStamp = 0;
            mBiz.refresh();
        } else {
            mLeavePfl.refreshComplete();
            if (mAdapter.getCount() != 0) {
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
            mBiz.load();
        } else {
            mLeaveLmLvc.loadMoreFinish(false, true);
            if (mAdapter.getCount() == 0) {
                showNetNullLayout();
            } else {
                DialogMessage.showToast(this, R.string.common_net_error);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeacherLeaveMsgBean bean = (TeacherLeaveMsgBean) parent.getItemAtPosition(position);
        if (bean == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Constants.Extra.LEAVE_DETAIL_ID, bean.getId());
        bundle.putString(Constants.Extra.LEAVE_USER_PARAM, Constants.TeacherLeaveUserParam.MY);
        bundle.putInt(Constants.Extra.APPROVAL_LEAVE_FORM_STATUS, bean.getStatus());
        bundle.putBoolean(Constants.Extra.KEY_READ, true);
        openActivityForResult(TeacherLeaveDetailActivity.class, bundle, Constants.REQUEST_CODE_OPEN_MODIFY_TEACHER_LEAVE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                openActivityForResult(AddTeacherLeaveActivity.class, new Bundle(),
                        Constants.REQUEST_CODE_OPEN_ADD_NEW_TEACHER_LEAVE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUEST_CODE_OPEN_ADD_NEW_TEACHER_LEAVE:
            case Constants.REQUEST_CODE_OPEN_MODIFY_TEACHER_LEAVE:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        switch (event) {
            case LOCAL_MODIFY_SELF_LEAVE_REFRESH:
            case NETWORK_CONNECTED:
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * 详情页删除了请假单
     */
    public void onEventMainThread(LocalLeaveActionEvent event) {
        if (event.getAction() == LocalLeaveActionEvent.ACTION_DELETE && event.getLeaveId() != null) {
            if (mAdapter.removeItemByLeaveId(event.getLeaveId()) && mAdapter.isEmpty()) {
                showNoDataLayout();
            }
        }
    }

    @Override
    public void refreshLeaveMsgSuccess(List<TeacherLeaveMsgBean> dataList) {
        isLoading = false;
        isFirstLoading = false;
        showDataReady();
        if (mBiz.mList.size() < Constants.LOAD_DEFAULT_ROW) {
            mLeaveLmLvc.loadMoreFinish(true, false);
        } else {
            mLeaveLmLvc.loadMoreFinish(false, true);
        }
        mLeavePfl.refreshComplete();
        mAdapter.setDataList(dataList);
    }

    @Override
    public void refreshLeaveMsgNull() {
        isLoading = false;
        isFirstLoading = false;
        mLeavePfl.refreshComplete();
        mAdapter.removeAllData();
        showNoDataLayout();
        mLeaveLmLvc.loadMoreFinish(true, false);
    }

    @Override
    public void refreshLeaveMsgFail() {
        isLoading = false;
        mLeavePfl.refreshComplete();
        mLeaveLmLvc.loadMoreFinish(false, true);
        if (isFirstLoading && mAdapter.isEmpty()) {
            showLoadDataFail();
        } else {
            DialogMessage.showToast(this, R.string.load_fail_try_again);
        }
    }

    @Override
    public void loadLeaveMsgSuccess(List<TeacherLeaveMsgBean> dataList) {
        isLoading = false;
        showDataReady();
        if (mBiz.mList.size() < Constants.LOAD_DEFAULT_ROW) {
            mLeaveLmLvc.loadMoreFinish(true, false);
        } else {
            mLeaveLmLvc.loadMoreFinish(false, true);
        }
        mAdapter.setDataList(dataList);
    }

    @Override
    public void loadLeaveMsgNull() {
        isLoading = false;
        isFirstLoading = false;
        if (mAdapter.isEmpty()) {
            showNoDataLayout();
        }
        mLeaveLmLvc.loadMoreFinish(true, false);
    }

    @Override
    public void loadLeaveMsgFail() {
        isLoading = false;
        DialogMessage.showToast(this, R.string.load_fail_try_again);
        if (mAdapter.isEmpty()) {
            showLoadDataFail();
        }
        mLeaveLmLvc.loadMoreFinish(false, true);
    }

    @Override
    public void onGetUnDealCount(int unDealCount) {
        // 我的请假没有待处理数
    }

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
                getString(R.string.act_no_teacher_leave), R.string.no_more_leave, false));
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
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mLeaveLv, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    @Override
    public String getName() {
        return getString(R.string.act_teacher_leave_my);
    }
}

package com.prirator.android.mt.teacher.activity.teacherleave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.DownloadImgActivity;
import com.prirator.android.mt.teacher.activity.MenuActivity;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.teacherleave.ITeacherLeaveDetailView;
import com.prirator.android.mt.teacher.biz.teacherleave.TeacherLeaveDetailPresenter;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.event.teacherleave.LocalLeaveActionEvent;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.leave.LeaveSelectUserBean;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.dialog.SFAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 教职工请假单详情。leave_user_param 为 my（我的请假：可修改、删除、销假）、approval（待我审批：同意、驳回、转交）
 * 或 cc（抄送我的：只读，打开即标记已读）。列表页通过 LocalLeaveActionEvent 和 LOCAL_MODIFY_SELF_LEAVE_REFRESH 得知变化。
 */
public class TeacherLeaveDetailActivity extends AbstractBaseActivity implements View.OnClickListener,
        ITeacherLeaveDetailView {

    /** 转交审批人 */
    private static final int REQUEST_CODE_TRANSFER = Constants.REQUEST_CODE_CHOOSER;
    /** 选人页面：转交成功 */
    private static final int RESULT_TRANSFERED = 7;
    /** 选人页面：单据状态已被更新 */
    private static final int RESULT_STATUS_UPDATED = 6;

    /** 当前显示的请假单 id（通知栏据此判断是否需要弹出通知） */
    public String mLeaveId = "";
    /** 当前显示的用户类型：my / approval / cc */
    public String mLeaveUserParam = "";

    private boolean mRead = true;
    private boolean mFromNotification = false;

    private TeacherLeaveDetailPresenter mPresenter;

    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private ScrollView mContentSv;
    private LinearLayout mLayoutContainer;
    private TextView mLeaveTitleTv;
    private TextView mStatusTv;
    private TextView mAddTimeTv;
    private TextView mTypeTv;
    private TextView mTimeTv;
    private TextView mLengthTv;
    private TextView mReasonTv;
    private LinearLayout mPicsLl;
    private TextView mApproverTv;
    private TextView mCcerTv;
    private LinearLayout mFlowLl;
    private LinearLayout mToolbarLl;
    private Button mAgreeBtn;
    private Button mRefuseBtn;
    private Button mTransferBtn;
    private Button mModifyBtn;
    private Button mDeleteBtn;
    private Button mReleaseBtn;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_teacher_leave_detail);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mContentSv = (ScrollView) findViewById(R.id.teacher_leave_detail_sv);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
        mLeaveTitleTv = (TextView) findViewById(R.id.teacher_leave_detail_title_tv);
        mStatusTv = (TextView) findViewById(R.id.teacher_leave_detail_status_tv);
        mAddTimeTv = (TextView) findViewById(R.id.teacher_leave_detail_add_time_tv);
        mTypeTv = (TextView) findViewById(R.id.teacher_leave_detail_type_tv);
        mTimeTv = (TextView) findViewById(R.id.teacher_leave_detail_time_tv);
        mLengthTv = (TextView) findViewById(R.id.teacher_leave_detail_length_tv);
        mReasonTv = (TextView) findViewById(R.id.teacher_leave_detail_reason_tv);
        mPicsLl = (LinearLayout) findViewById(R.id.teacher_leave_detail_pics_ll);
        mApproverTv = (TextView) findViewById(R.id.teacher_leave_detail_approver_tv);
        mCcerTv = (TextView) findViewById(R.id.teacher_leave_detail_ccer_tv);
        mFlowLl = (LinearLayout) findViewById(R.id.teacher_leave_detail_flow_ll);
        mToolbarLl = (LinearLayout) findViewById(R.id.teacher_leave_detail_toolbar_ll);
        mAgreeBtn = (Button) findViewById(R.id.teacher_leave_detail_agree_btn);
        mRefuseBtn = (Button) findViewById(R.id.teacher_leave_detail_refuse_btn);
        mTransferBtn = (Button) findViewById(R.id.teacher_leave_detail_transfer_btn);
        mModifyBtn = (Button) findViewById(R.id.teacher_leave_detail_modify_btn);
        mDeleteBtn = (Button) findViewById(R.id.teacher_leave_detail_delete_btn);
        mReleaseBtn = (Button) findViewById(R.id.teacher_leave_detail_release_btn);

        mTitleTv.setText(getName());
        mBackLl.setOnClickListener(this);
        mAgreeBtn.setOnClickListener(this);
        mRefuseBtn.setOnClickListener(this);
        mTransferBtn.setOnClickListener(this);
        mModifyBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mReleaseBtn.setOnClickListener(this);

        mPresenter = new TeacherLeaveDetailPresenter(this);
        initData(getIntent());
    }

    private void initData(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mLeaveId = bundle.getString(Constants.Extra.LEAVE_DETAIL_ID, "");
            mLeaveUserParam = bundle.getString(Constants.Extra.LEAVE_USER_PARAM, Constants.TeacherLeaveUserParam.MY);
            mRead = bundle.getBoolean(Constants.Extra.KEY_READ, true);
            mFromNotification = bundle.getBoolean(Constants.Extra.KEY_FROM_NOTIFICATION, false);
        }
        if (mFromNotification) {
            NotificationBiz.clearAllNotifications();
        }
        loadDetail();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData(intent);
    }

    private void loadDetail() {
        mToolbarLl.setVisibility(View.GONE);
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadAnimator();
            mPresenter.getLeaveDetail(mLeaveId, mLeaveUserParam);
        } else {
            showNetNullLayout();
        }
    }

    @Override
    public void onClick(View v) {
        if (ActivityUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.teacher_leave_detail_agree_btn:
                mPresenter.requestChangeLeaveStatus(mLeaveId, Constants.DealTeacherLeaveAction.AGREE);
                break;
            case R.id.teacher_leave_detail_refuse_btn:
                showConfirmDialog(getString(R.string.act_leave_refuse_confirm), new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.requestChangeLeaveStatus(mLeaveId, Constants.DealTeacherLeaveAction.REFUSE);
                    }
                });
                break;
            case R.id.teacher_leave_detail_release_btn:
                showConfirmDialog(getString(R.string.act_leave_release_confirm), new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.requestChangeLeaveStatus(mLeaveId, Constants.DealTeacherLeaveAction.RELEASE);
                    }
                });
                break;
            case R.id.teacher_leave_detail_delete_btn:
                showConfirmDialog(getString(R.string.act_leave_delete_confirm), new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.requestDeleteChangeLeave(mLeaveId);
                    }
                });
                break;
            case R.id.teacher_leave_detail_transfer_btn:
                openTransfer();
                break;
            case R.id.teacher_leave_detail_modify_btn:
                Bundle bundle = new Bundle();
                bundle.putString(Constants.Extra.LEAVE_DETAIL_ID, mLeaveId);
                openActivityForResult(AddTeacherLeaveActivity.class, bundle, Constants.REQUEST_CODE_OPEN_MODIFY_TEACHER_LEAVE);
                break;
            default:
                break;
        }
    }

    /**
     * 选择转交的审批人（单选），选中后由选人页面直接提交转交请求
     */
    private void openTransfer() {
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.Extra.REC_SERVICE_TYPE, Constants.REC_SERVICE.TEACHER_LEAVE);
        bundle.putInt(Constants.Extra.USE_TYPE, Constants.CHOOSE_REC_USE_TYPE.CHOOSE_TRANSFERS);
        bundle.putBoolean(Constants.Extra.REC_CHOOSE_ONE, true);
        bundle.putString(Constants.Extra.LEAVE_DETAIL_ID, mLeaveId);
        bundle.putSerializable(Constants.Extra.REC_APPROVAL_LIST,
                new ArrayList<LeaveSelectUserBean>(mPresenter.getApprovalUsers()));
        openActivityForResult(ChooseRecActivity.class, bundle, REQUEST_CODE_TRANSFER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_TRANSFER:
                if (resultCode == RESULT_TRANSFERED) {
                    // 已转交给他人审批
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (resultCode == RESULT_STATUS_UPDATED) {
                    loadDetail();
                }
                break;
            case Constants.REQUEST_CODE_OPEN_MODIFY_TEACHER_LEAVE:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    EventBus.getDefault().post(Event.LOCAL_MODIFY_SELF_LEAVE_REFRESH);
                    loadDetail();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 从通知栏进入且下面没有请假列表时，回到主界面工作台
        if (mFromNotification) {
            boolean listExist = ActivityManager.getInstance().IsActivityExist(LeaveApproveActivity.class.getName())
                    || ActivityManager.getInstance().IsActivityExist(TeacherLeaveManagerActivity.class.getName());
            if (!listExist) {
                ActivityManager.getInstance().popToActivity(MenuActivity.class.getName());
                Activity last = ActivityManager.getInstance().getLastActivity();
                if (last instanceof MenuActivity) {
                    ((MenuActivity) last).showFragment(0);
                }
            }
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    // ------------------------------------------------------------------ ITeacherLeaveDetailView

    @Override
    public void onGetLeaveDetailSuccess() {
        showDataReady();
        // 抄送给我的请假单，打开即已读
        if (Constants.TeacherLeaveUserParam.CC.equals(mLeaveUserParam) && !mRead) {
            mRead = true;
            EventBus.getDefault().post(new LocalLeaveActionEvent(mLeaveId, LocalLeaveActionEvent.ACTION_READED));
        }
    }

    @Override
    public void onGetLeaveDetailFail() {
        showLoadDataFail();
    }

    @Override
    public void onGetLeaveDetailButDeleted() {
        hideTurning();
        onShowEmptyBg();
        EventBus.getDefault().post(new LocalLeaveActionEvent(mLeaveId, LocalLeaveActionEvent.ACTION_DELETE));
        showOkDialog(getString(R.string.leave_form_deleted), new Runnable() {
            @Override
            public void run() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onDealLeaveStatusSuccess() {
        setResult(Activity.RESULT_OK);
        EventBus.getDefault().post(Event.LOCAL_MODIFY_SELF_LEAVE_REFRESH);
        loadDetail();
    }

    @Override
    public void onShowEmptyBg() {
        mToolbarLl.setVisibility(View.GONE);
        mContentSv.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
    }

    @Override
    public void onDeleteLeaveSuccess(String leaveId) {
        hideTurning();
        EventBus.getDefault().post(new LocalLeaveActionEvent(leaveId, LocalLeaveActionEvent.ACTION_DELETE));
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showLeaveStatusUpdatedDialog(int resId) {
        showOkDialog(getString(resId), new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(Event.LOCAL_MODIFY_SELF_LEAVE_REFRESH);
                loadDetail();
            }
        });
    }

    @Override
    public void showTurning(int resId) {
        TurnMessageUtil.showTurnMessage(resId, this);
    }

    @Override
    public void hideTurning() {
        TurnMessageUtil.hideTurnMessage();
    }

    @Override
    public void showToolBar(int status, int from) {
        hideAllButtons();
        boolean show = false;
        if (Constants.TeacherLeaveUserParam.MY.equals(mLeaveUserParam)) {
            if (status == Constants.TeacherLeaveStatus.APPROVE_PENDING) {
                // 还没有人审批，可以修改或删除
                mModifyBtn.setVisibility(View.VISIBLE);
                mDeleteBtn.setVisibility(View.VISIBLE);
                show = true;
            } else if (status == Constants.TeacherLeaveStatus.AGREED) {
                mReleaseBtn.setVisibility(View.VISIBLE);
                show = true;
            }
        } else if (Constants.TeacherLeaveUserParam.APPROVAL.equals(mLeaveUserParam)) {
            // 轮到我审批
            boolean myTurn = from == Constants.LeaveApproveStatus.APPROVE_PENDING;
            boolean inApproval = status == Constants.TeacherLeaveStatus.APPROVE_PENDING
                    || status == Constants.TeacherLeaveStatus.IN_APPROVAL;
            if (myTurn && inApproval) {
                mAgreeBtn.setVisibility(View.VISIBLE);
                mRefuseBtn.setVisibility(View.VISIBLE);
                mTransferBtn.setVisibility(View.VISIBLE);
                show = true;
            }
        }
        mToolbarLl.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void hideAllButtons() {
        mAgreeBtn.setVisibility(View.GONE);
        mRefuseBtn.setVisibility(View.GONE);
        mTransferBtn.setVisibility(View.GONE);
        mModifyBtn.setVisibility(View.GONE);
        mDeleteBtn.setVisibility(View.GONE);
        mReleaseBtn.setVisibility(View.GONE);
    }

    @Override
    public void showErrorToast(int resId) {
        DialogMessage.showToast(this, resId);
    }

    @Override
    public void showErrorToast(String msg) {
        DialogMessage.showToast(this, msg);
    }

    @Override
    public void showOkToast(int resId) {
        DialogMessage.showToastOK(this, resId);
    }

    @Override
    public void showDeleteFailInApprovalDialog(int resId) {
        showOkDialog(getString(resId), new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(Event.LOCAL_MODIFY_SELF_LEAVE_REFRESH);
                loadDetail();
            }
        });
    }

    @Override
    public void showApproversModifyDialog(int resId) {
        showOkDialog(getString(resId), new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(Event.LOCAL_MODIFY_SELF_LEAVE_REFRESH);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void showLeaveStatusImage(int status) {
        int textRes;
        switch (status) {
            case Constants.TeacherLeaveStatus.APPROVE_PENDING:
                textRes = R.string.approve_pending;
                break;
            case Constants.TeacherLeaveStatus.IN_APPROVAL:
                textRes = R.string.in_approve;
                break;
            case Constants.TeacherLeaveStatus.AGREED:
                textRes = R.string.has_agree;
                break;
            case Constants.TeacherLeaveStatus.REFUSED:
                textRes = R.string.has_refuse;
                break;
            case Constants.TeacherLeaveStatus.RELEASE_LEAVE:
                textRes = R.string.act_leave_status_release;
                break;
            default:
                mStatusTv.setText("");
                return;
        }
        mStatusTv.setText(textRes);
    }

    @Override
    public void showLeaveTitle(String title) {
        mLeaveTitleTv.setText(title);
    }

    @Override
    public void showLeaveFromEndTime(String time) {
        mTimeTv.setText(getString(R.string.act_leave_time_label, time));
    }

    @Override
    public void showLeaveReason(String reason) {
        mReasonTv.setText(getString(R.string.act_leave_reason_label, reason == null ? "" : reason));
    }

    @Override
    public void showLeaveTimeLength(String time) {
        mLengthTv.setText(getString(R.string.act_leave_length_label, time));
    }

    @Override
    public void showApprover(String approver) {
        mApproverTv.setText(getString(R.string.act_leave_approver_label, approver));
    }

    @Override
    public void showCCers(String ccer) {
        mCcerTv.setText(getString(R.string.act_leave_ccer_label, ccer));
        mCcerTv.setVisibility(ccer == null || ccer.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showLeaveAddTime(String time) {
        mAddTimeTv.setText(getString(R.string.act_leave_add_time, time));
    }

    /**
     * 审批流程：审批人和转交人，以及各自的处理状态
     */
    @Override
    public void showApproversAndCCersList(List<LeaveSelectUserBean> users) {
        mFlowLl.removeAllViews();
        if (users == null || users.isEmpty()) {
            return;
        }
        TextView header = new TextView(this);
        header.setText(R.string.act_leave_flow_title);
        header.setTextColor(getResources().getColor(R.color.act_text_sub));
        header.setTextSize(14);
        mFlowLl.addView(header);
        for (LeaveSelectUserBean user : users) {
            TextView item = new TextView(this);
            item.setText(user.getUserName() + "  " + getFlowStatusText(user.getWorkflowUserStatus()));
            item.setTextColor(getResources().getColor(R.color.act_text_main));
            item.setTextSize(15);
            item.setPadding(0, (int) ActivityUtil.dip2px(this, 6), 0, 0);
            mFlowLl.addView(item);
        }
    }

    private String getFlowStatusText(int workflowUserStatus) {
        switch (workflowUserStatus) {
            case Constants.LeaveApproveStatus.APPROVE_PENDING:
                return getString(R.string.approve_pending);
            case Constants.LeaveApproveStatus.AGREED:
                return getString(R.string.has_agree);
            case Constants.LeaveApproveStatus.REFUSED:
                return getString(R.string.has_refuse);
            case Constants.LeaveApproveStatus.TRANSFER:
                return getString(R.string.act_leave_flow_transfer);
            case Constants.LeaveApproveStatus.RELEASE:
                return getString(R.string.act_leave_status_release);
            default:
                return "";
        }
    }

    /**
     * 请假凭证图片，点击查看大图
     */
    @Override
    public void showPics(final List<String> photos) {
        mPicsLl.removeAllViews();
        if (photos == null || photos.isEmpty()) {
            mPicsLl.setVisibility(View.GONE);
            return;
        }
        mPicsLl.setVisibility(View.VISIBLE);
        int size = (int) ActivityUtil.dip2px(this, 70);
        int margin = (int) ActivityUtil.dip2px(this, 6);
        for (final String fileId : photos) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = margin;
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(APPConfiguration.getDownloadFilesURL(fileId), iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("firstFileId", fileId);
                    bundle.putStringArrayList("fileIds", new ArrayList<String>(photos));
                    bundle.putInt(Constants.Extra.KEY_SHOW_IMG_TYPE, Constants.IMG_SHOW_TYPE.TEACHER_LEAVE_PHOTO);
                    openActivity(DownloadImgActivity.class, bundle);
                }
            });
            mPicsLl.addView(iv);
        }
    }

    @Override
    public void showLeaveType(String type) {
        mTypeTv.setText(getString(R.string.act_leave_type_label, type == null ? "" : type));
    }

    // ------------------------------------------------------------------ views

    private void showOkDialog(String content, final Runnable onOk) {
        SFAlertDialog dialog = new SFAlertDialog(this, content, SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOKText(getString(R.string.sure));
        dialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void singleOk(String inputValue, int dialogId) {
                onOk.run();
            }

            @Override
            public void clickOk(String inputValue, int dialogId) {
                onOk.run();
            }

            @Override
            public void clickCancel(int dialogId) {
            }
        });
    }

    private void showConfirmDialog(String content, final Runnable onOk) {
        SFAlertDialog dialog = new SFAlertDialog(this, content, SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOKText(getString(R.string.sure));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void singleOk(String inputValue, int dialogId) {
            }

            @Override
            public void clickOk(String inputValue, int dialogId) {
                onOk.run();
            }

            @Override
            public void clickCancel(int dialogId) {
            }
        });
    }

    private void showLoadAnimator() {
        mContentSv.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(this, mLayoutContainer));
    }

    private void showDataReady() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
        mContentSv.setVisibility(View.VISIBLE);
    }

    private void showNetNullLayout() {
        mContentSv.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(this, mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        }));
    }

    private void showLoadDataFail() {
        mContentSv.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(this, mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        }));
    }

    @Override
    public String getName() {
        return getString(R.string.act_teacher_leave_detail);
    }
}

/*
 * Drives a form for creating or editing a staff leave request: createInit wires the views, then
 * the presenter loads data and calls back through the IAddTeacherLeaveView methods to fill or
 * replace the form. The chosen type id and the start and end times stay in fields here, while
 * selected approvers, CC users and person lists live in the presenter and are read back when
 * rendering or submitting. Every change to type, times or users re-runs checkSubmitEnable, so the
 * commit button stays off until the form is complete. Submitting goes through the presenter, which
 * later calls preUploadSuccess to post the request, and each success or failure callback either
 * closes the screen or shows a message.
 */
package com.prirator.android.mt.teacher.activity.teacherleave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.ShowPhotoActivity;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.activity.camera.BroadcastCallback;
import com.prirator.android.mt.teacher.activity.camera.CameraFileBroadcast;
import com.prirator.android.mt.teacher.biz.teacherleave.AddTeacherLeavePresenter;
import com.prirator.android.mt.teacher.biz.teacherleave.IAddTeacherLeaveView;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.FocusTeachData;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.constants.IntentAction;
import com.prirator.android.mt.teacher.model.leave.LeaveInfoDetailBean;
import com.prirator.android.mt.teacher.model.leave.LeaveSelectUserBean;
import com.prirator.android.mt.teacher.model.leave.LeaveTypeBean;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.dialog.SFAlertDialog;
import com.prirator.android.mt.teacher.view.selectedphotoview.SelectedPhotoGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 教职工请假申请（新建或修改）。额外参数 leave_detail_id 不为空时为修改已提交、尚未审批的请假单。
 * 请假类型、开始/结束时间、事由、凭证图片（相册或拍照）、审批人（必选）和抄送人；
 * 本地图片先上传（AddTeacherLeavePresenter.onPrepared → preUploadSuccess），再提交请假单。
 */
public class AddTeacherLeaveActivity extends AbstractBaseActivity implements View.OnClickListener,
        IAddTeacherLeaveView, BroadcastCallback, SelectedPhotoGridView.OnPhotoItemClickListener {

    /**
     * Created in createInit and detached in onDestroy; holds the leave types and the approver, CC
     * and person lists that this screen reads and replaces through getters and setters.
     */
    private AddTeacherLeavePresenter mPresenter;
    /**
     * Receives IntentAction.CAMERA_ACTION broadcasts and forwards them to onReceive; registered in
     * createInit and unregistered in onDestroy.
     */
    private CameraFileBroadcast mCameraBroadcast;

    /**
     * Set from the value presenter.initData returns, then passed to both submit calls and reused
     * by the retry button after a load failure; stays empty if loadLeaveInfo finds no network.
     */
    private String mLeaveId = "";
    /**
     * Empty means no type chosen yet; both checkSubmitEnable and submit treat empty as incomplete.
     */
    private String mLeaveTypeId = "";
    /**
     * Epoch milliseconds, where 0 means not set; times picked through pickTime always have zero
     * seconds and milliseconds.
     */
    private long mStartTime = 0L;
    private long mEndTime = 0L;

    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mRightTv;
    private ScrollView mContentSv;
    private LinearLayout mLayoutContainer;
    private TextView mTypeTv;
    private TextView mStartTv;
    private TextView mEndTv;
    private TextView mLengthTv;
    private EditText mReasonEt;
    private TextView mAlbumTv;
    private TextView mCameraTv;
    private SelectedPhotoGridView mPhotoGv;
    private TextView mApproverTv;
    private TextView mCcerTv;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_teacher_leave);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        mContentSv = (ScrollView) findViewById(R.id.add_teacher_leave_sv);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
        mTypeTv = (TextView) findViewById(R.id.add_teacher_leave_type_tv);
        mStartTv = (TextView) findViewById(R.id.add_teacher_leave_start_tv);
        mEndTv = (TextView) findViewById(R.id.add_teacher_leave_end_tv);
        mLengthTv = (TextView) findViewById(R.id.add_teacher_leave_length_tv);
        mReasonEt = (EditText) findViewById(R.id.add_teacher_leave_reason_et);
        mAlbumTv = (TextView) findViewById(R.id.add_teacher_leave_album_tv);
        mCameraTv = (TextView) findViewById(R.id.add_teacher_leave_camera_tv);
        mPhotoGv = (SelectedPhotoGridView) findViewById(R.id.add_teacher_leave_photo_gv);
        mApproverTv = (TextView) findViewById(R.id.add_teacher_leave_approver_tv);
        mCcerTv = (TextView) findViewById(R.id.add_teacher_leave_ccer_tv);

        mRightTv.setText(R.string.task_commit);
        mRightTv.setVisibility(View.VISIBLE);
        // Disabled here and only re-enabled by checkSubmitEnable once a type, a valid time range
        // and at least one approver exist.
        mRightTv.setEnabled(false);

        mBackLl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mTypeTv.setOnClickListener(this);
        mStartTv.setOnClickListener(this);
        mEndTv.setOnClickListener(this);
        mAlbumTv.setOnClickListener(this);
        mCameraTv.setOnClickListener(this);
        mApproverTv.setOnClickListener(this);
        mCcerTv.setOnClickListener(this);
        mPhotoGv.setListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentAction.CAMERA_ACTION);
        mCameraBroadcast = new CameraFileBroadcast(this);
        registerReceiver(mCameraBroadcast, filter);

        // The presenter must exist before loadLeaveInfo runs, because loadLeaveInfo calls initData
        // on it.
        mPresenter = new AddTeacherLeavePresenter(this);
        loadLeaveInfo();
        mTitleTv.setText(getName());
    }

    /**
     * Without network, shows the offline layout whose retry button calls this method again;
     * otherwise shows the loading view and lets the presenter read the intent extras.
     */
    private void loadLeaveInfo() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadAnimator();
            mLeaveId = mPresenter.initData(getIntent().getExtras());
        } else {
            showNetNullLayout();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // The fast-click guard keeps a double tap from sending the same request twice.
                if (!ActivityUtil.isFastClick()) {
                    submit();
                }
                break;
            case R.id.add_teacher_leave_type_tv:
                chooseLeaveType();
                break;
            case R.id.add_teacher_leave_start_tv:
                pickTime(true);
                break;
            case R.id.add_teacher_leave_end_tv:
                pickTime(false);
                break;
            case R.id.add_teacher_leave_album_tv:
                // Passes the number of photos already in the grid, so the presenter knows how many
                // are selected.
                mPresenter.callAlbum(this, mPhotoGv.getmFiles().size());
                break;
            case R.id.add_teacher_leave_camera_tv:
                mPresenter.callCamera(this, mPhotoGv.getmFiles().size());
                break;
            case R.id.add_teacher_leave_approver_tv:
                chooseUsers(Constants.CHOOSE_REC_USE_TYPE.CHOOSE_APPROVERS, mPresenter.getApprovalUsers(),
                        Constants.REQUEST_CODE_CHOOSE_APPROVERS);
                break;
            case R.id.add_teacher_leave_ccer_tv:
                chooseUsers(Constants.CHOOSE_REC_USE_TYPE.CHOOSE_CCERS, mPresenter.getCcUsers(),
                        Constants.REQUEST_CODE_CHOOSE_CCRS);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while the type list is empty, for example before loading finishes; the chosen
     * dialog index maps back through getLeaveTypeByIndex, so it relies on the names keeping the
     * presenter's list order.
     */
    private void chooseLeaveType() {
        final List<String> names = mPresenter.getLeaveTypeArrays();
        if (names.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.act_leave_choose_type)
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setLeaveType(mPresenter.getLeaveTypeByIndex(which));
                    }
                })
                .show();
    }

    /**
     * Assumes a non-null type; setting it re-checks whether submit can be enabled.
     */
    private void setLeaveType(LeaveTypeBean type) {
        mLeaveTypeId = type.getId();
        mTypeTv.setText(type.getName());
        checkSubmitEnable();
    }

    /**
     * 先选日期再选时间
     */
    private void pickTime(final boolean isStart) {
        // An unset start opens at the current time; an unset end opens at the later of the start
        // and now. For example, with the start set to tomorrow 09:00, the end picker opens on
        // tomorrow 09:00.
        long base = isStart ? mStartTime : mEndTime;
        if (base <= 0) {
            base = isStart ? System.currentTimeMillis() : Math.max(mStartTime, System.currentTimeMillis());
        }
        // The same Calendar is changed by both dialogs: the date is written first, then the time
        // picker opens at the hour and minute of the base time.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(base);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                new TimePickerDialog(AddTeacherLeaveActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds are zeroed so the stored value is a whole
                        // minute and getLeaveMinutes gives whole numbers.
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        setLeaveTime(isStart, calendar.getTimeInMillis());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * An end at or before the start is still stored and only warned about; checkSubmitEnable then
     * disables submit. For example, start 10:00 and end 09:30 shows the toast, blanks the length
     * and turns the button off.
     */
    private void setLeaveTime(boolean isStart, long time) {
        if (isStart) {
            mStartTime = time;
        } else {
            mEndTime = time;
        }
        showTimes();
        if (mStartTime > 0 && mEndTime > 0 && mEndTime <= mStartTime) {
            DialogMessage.showToast(this, R.string.leave_time_pick_wrong_pick_again);
        }
        checkSubmitEnable();
    }

    /**
     * Only fields that are set get their labels updated; the length label is cleared unless end is
     * after start.
     */
    private void showTimes() {
        if (mStartTime > 0) {
            mStartTv.setText(getString(R.string.act_leave_start_label,
                    TimeHelper.getFormatTime(mStartTime, TimeHelper.FORMAT_Y_M_D_H_M)));
        }
        if (mEndTime > 0) {
            mEndTv.setText(getString(R.string.act_leave_end_label,
                    TimeHelper.getFormatTime(mEndTime, TimeHelper.FORMAT_Y_M_D_H_M)));
        }
        if (mStartTime > 0 && mEndTime > mStartTime) {
            mLengthTv.setText(getString(R.string.act_leave_length_label,
                    TimeHelper.getDaysHoursMinutes(getLeaveMinutes())));
        } else {
            mLengthTv.setText("");
        }
    }

    /**
     * 请假时长（分钟）
     */
    private double getLeaveMinutes() {
        // Example: 09:00 to 17:30 on the same day is 30,600,000 ms, divided by 60000 gives 510.0
        // minutes.
        return (mEndTime - mStartTime) / 60000d;
    }

    /**
     * The current selection is copied into an ArrayList so the bundle holds a Serializable list;
     * the cached person list is attached only when it is non-empty.
     */
    private void chooseUsers(int useType, List<LeaveSelectUserBean> selected, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.Extra.REC_SERVICE_TYPE, Constants.REC_SERVICE.TEACHER_LEAVE);
        bundle.putInt(Constants.Extra.USE_TYPE, useType);
        bundle.putSerializable(Constants.Extra.REC_APPROVAL_LIST, new ArrayList<LeaveSelectUserBean>(selected));
        List<RecPersonEntity> persons = mPresenter.getRecPersons();
        if (persons != null && !persons.isEmpty()) {
            bundle.putSerializable(Constants.Extra.REC_TEACH_ENTITY, new ArrayList<RecPersonEntity>(persons));
        }
        openActivityForResult(ChooseRecActivity.class, bundle, requestCode);
    }

    private void showSelectUsers() {
        mApproverTv.setText(joinNames(mPresenter.getApprovalUsers()));
        mCcerTv.setText(joinNames(mPresenter.getCcUsers()));
        checkSubmitEnable();
    }

    /**
     * Joins names with the ideographic comma U+3001, so two users give "A、B", while null or empty
     * input gives an empty string.
     */
    private String joinNames(List<LeaveSelectUserBean> users) {
        StringBuilder sb = new StringBuilder();
        if (users != null) {
            for (LeaveSelectUserBean user : users) {
                if (sb.length() > 0) {
                    sb.append("\u3001");
                }
                sb.append(user.getUserName());
            }
        }
        return sb.toString();
    }

    /**
     * The reason is not checked here, so the button can be on with an empty reason; submit catches
     * that case.
     */
    private void checkSubmitEnable() {
        boolean enable = !mLeaveTypeId.isEmpty() && mStartTime > 0 && mEndTime > mStartTime
                && !mPresenter.getApprovalUsers().isEmpty();
        mRightTv.setEnabled(enable);
    }

    /**
     * The checks run in order and stop at the first failure with a single toast; the network check
     * comes last, so form errors are reported first.
     */
    private void submit() {
        if (mLeaveTypeId.isEmpty()) {
            DialogMessage.showToast(this, R.string.act_leave_choose_type);
            return;
        }
        if (mStartTime <= 0 || mEndTime <= mStartTime) {
            DialogMessage.showToast(this, R.string.leave_time_pick_wrong);
            return;
        }
        String reason = mReasonEt.getText().toString().trim();
        if (reason.isEmpty()) {
            DialogMessage.showToast(this, R.string.act_leave_input_reason);
            return;
        }
        if (mPresenter.getApprovalUsers().isEmpty()) {
            DialogMessage.showToast(this, R.string.act_leave_choose_approver);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            DialogMessage.showToast(this, R.string.common_net_error);
            return;
        }
        hideInputSoft(mReasonEt);
        // Passes every grid file, both local images and server images added by
        // onGetEditLeaveDetail.
        mPresenter.clickToSubmit(mLeaveId, mLeaveTypeId, mStartTime, mEndTime, getLeaveMinutes(), reason,
                mPhotoGv.getmFiles());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUEST_CODE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The photo picker hands back its result through the shared FocusTeachData
                    // singleton as a Map; only the values are used, cast to ReplyFile, in the
                    // map's iteration order.
                    Object obj = FocusTeachData.getInstance().get_Obj();
                    if (obj instanceof Map) {
                        List<ReplyFile> files = new ArrayList<ReplyFile>();
                        Map<Object, Object> filesMap = (Map<Object, Object>) obj;
                        for (Iterator<Object> it = filesMap.keySet().iterator(); it.hasNext(); ) {
                            files.add((ReplyFile) filesMap.get(it.next()));
                        }
                        // Cleared after reading so a later result cannot pick up this selection
                        // again.
                        FocusTeachData.getInstance().clearAllData();
                        mPhotoGv.addPhotos(files);
                        // 选好即开始预上传
                        mPresenter.uploadResources(files);
                    }
                }
                break;
            case Constants.REQUEST_CODE_CHOOSE_APPROVERS:
            case Constants.REQUEST_CODE_CHOOSE_CCRS:
                // A cancel or missing data leaves the selection unchanged, but a missing list
                // inside valid data becomes empty and so clears that role.
                if (resultCode == RESULT_OK && data != null) {
                    List<LeaveSelectUserBean> users =
                            (List<LeaveSelectUserBean>) data.getSerializableExtra(Constants.Extra.REC_APPROVAL_LIST);
                    if (users == null) {
                        users = new ArrayList<LeaveSelectUserBean>();
                    }
                    if (requestCode == Constants.REQUEST_CODE_CHOOSE_APPROVERS) {
                        mPresenter.setApprovalUsers(users);
                    } else {
                        mPresenter.setCcUsers(users);
                    }
                    List<RecPersonEntity> persons =
                            (List<RecPersonEntity>) data.getSerializableExtra(Constants.Extra.REC_TEACH_ENTITY);
                    if (persons != null && !persons.isEmpty()) {
                        // The cached person list is only replaced by a non-empty one, so an empty
                        // result keeps the earlier list.
                        mPresenter.setRecPersons(persons);
                    }
                    showSelectUsers();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 拍照完成
     */
    @Override
    public void onReceive(Intent intent) {
        // A broadcast without a path is ignored; otherwise the photo is shown in the grid and its
        // upload starts right away.
        String path = intent.getStringExtra(Constants.Extra.CAMERA_PATH);
        if (path != null) {
            ReplyFile file = mPresenter.getCameraPhoto(path);
            mPhotoGv.addPhoto(file);
            mPresenter.uploadResource(file);
        }
    }

    @Override
    public void onPhotoItemClick(int position, ReplyFile file) {
        Bundle bundle = new Bundle();
        // The viewer gets a copy of all grid files and the tapped position as a string under
        // picId.
        bundle.putParcelableArrayList("replyfile", new ArrayList<ReplyFile>(mPhotoGv.getmFiles()));
        bundle.putString("picId", String.valueOf(position));
        openActivity(ShowPhotoActivity.class, bundle);
    }

    @Override
    public void onPhotoItemDelete(int position, ReplyFile file) {
        // Deleting a photo from the grid also tells the presenter to cancel that file's upload.
        mPresenter.cancelUpload(file);
    }

    @Override
    public void onBackPressed() {
        hideInputSoft(mReasonEt);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Guarded by the null check, since the receiver is only created in createInit.
        if (mCameraBroadcast != null) {
            unregisterReceiver(mCameraBroadcast);
        }
        mPresenter.detachView();
        super.onDestroy();
    }

    // ------------------------------------------------------------------ IAddTeacherLeaveView

    @Override
    public void showErrorToast(int msgId) {
        DialogMessage.showToast(this, msgId);
    }

    @Override
    public void showErrorToast(String errorMsg) {
        DialogMessage.showToast(this, errorMsg);
    }

    @Override
    public void hideTurnView() {
        TurnMessageUtil.hideTurnMessage();
    }

    @Override
    public void onSubmiting() {
        TurnMessageUtil.showTurnMessage(R.string.common_submiting, this);
    }

    @Override
    public void onGetLeaveTypeSuccess() {
        showDataReady();
    }

    @Override
    public void onGetLeaveTypeFail() {
        showLoadDataFail();
    }

    @Override
    public void onShowDraftSelectUsers(List<LeaveSelectUserBean> selectUsers) {
        setSelectUsers(selectUsers);
    }

    /**
     * 类型 1 为审批人，类型 2 为抄送人
     */
    private void setSelectUsers(List<LeaveSelectUserBean> selectUsers) {
        List<LeaveSelectUserBean> approvers = new ArrayList<LeaveSelectUserBean>();
        List<LeaveSelectUserBean> ccers = new ArrayList<LeaveSelectUserBean>();
        if (selectUsers != null) {
            for (LeaveSelectUserBean user : selectUsers) {
                if (user.getType() == 1) {
                    approvers.add(user);
                } else if (user.getType() == 2) {
                    ccers.add(user);
                }
            }
        }
        mPresenter.setApprovalUsers(approvers);
        mPresenter.setCcUsers(ccers);
        showSelectUsers();
    }

    @Override
    public void onGetEditLeaveDetail(LeaveInfoDetailBean entity) {
        showDataReady();
        // If the saved type cannot be matched to an index, the type stays unset and submit stays
        // disabled.
        int index = mPresenter.getTypeIndexById(entity.getSelectLeaveTypeId(), entity.getSelectLeaveTypeName());
        if (index >= 0 && index < mPresenter.getLeaveTypes().size()) {
            setLeaveType(mPresenter.getLeaveTypeByIndex(index));
        }
        mStartTime = entity.getFromDate();
        mEndTime = entity.getEndDate();
        showTimes();
        mReasonEt.setText(entity.getReason());
        // The grid is reset before the server images are added, so loading again does not
        // duplicate photos.
        mPhotoGv.reSetDataAndUi();
        List<String> ffsIds = entity.getFfsIds();
        if (ffsIds != null) {
            List<ReplyFile> files = new ArrayList<ReplyFile>();
            for (String fileId : ffsIds) {
                ReplyFile file = new ReplyFile();
                // Each task id is the current time plus the list position, keeping ids distinct
                // within this batch; three files made in the same millisecond t get t, t+1 and
                // t+2.
                file.setTaskId(new Date().getTime() + files.size());
                file.setFileType(ReplyFile.TYPE_IMG);
                // The path holds the server file id rather than a local path, and the NET_FILE
                // flag marks it as already uploaded.
                file.setFilePath(fileId);
                file.setLocalFlag(ReplyFile.NET_FILE);
                files.add(file);
            }
            mPhotoGv.addPhotos(files);
        }
        setSelectUsers(entity.getSelectUsers());
    }

    @Override
    public void showEmptyBg() {
        mContentSv.setVisibility(View.GONE);
        mRightTv.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
    }

    /**
     * Posts the refresh event and sets RESULT_OK before finishing, so both the event listeners and
     * the calling activity see the change.
     */
    private void finishWithRefresh() {
        EventBus.getDefault().post(Event.LOCAL_MODIFY_SELF_LEAVE_REFRESH);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onSubmitSuccess(int msgId) {
        DialogMessage.showToastOK(this, msgId);
        finishWithRefresh();
    }

    @Override
    public void onModifySuccess(int msgId) {
        DialogMessage.showToastOK(this, msgId);
        finishWithRefresh();
    }

    @Override
    public void onSubmitFailLeaveInApproval(int msgId) {
        showOkDialog(getString(msgId));
    }

    @Override
    public void onGetLeaveDetailButDeleted() {
        showEmptyBg();
    }

    @Override
    public void onSubmitFailLeaveDeleted(int msgId) {
        showOkDialog(getString(msgId));
    }

    @Override
    public void onSubmitFailLeaveTimeConflict(int msgId) {
        DialogMessage.showToast(this, msgId);
    }

    /**
     * 本地图片上传完成，连同原有的网络图片一起提交请假单
     */
    @Override
    public void preUploadSuccess(List<ResourceFile> files) {
        // Form values are read again when this callback runs, so edits to the reason made during
        // the upload are included.
        mPresenter.requestPostLeaveDetail(mLeaveId, mLeaveTypeId, mStartTime, mEndTime, getLeaveMinutes(),
                mReasonEt.getText().toString().trim(), files);
    }

    @Override
    public void initDateTimeView() {
        mStartTime = 0L;
        mEndTime = 0L;
        mStartTv.setText("");
        mEndTv.setText("");
        mLengthTv.setText("");
    }

    // ------------------------------------------------------------------ views

    /**
     * 单据已删除或已进入审批，提示后关闭并刷新列表
     */
    private void showOkDialog(String content) {
        // Cannot be cancelled or dismissed by an outside touch, so the only way out is OK, which
        // closes the screen with a refresh; the cancel callback does nothing.
        SFAlertDialog dialog = new SFAlertDialog(this, content, SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOKText(getString(R.string.sure));
        dialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void singleOk(String inputValue, int dialogId) {
                finishWithRefresh();
            }

            @Override
            public void clickOk(String inputValue, int dialogId) {
                finishWithRefresh();
            }

            @Override
            public void clickCancel(int dialogId) {
            }
        });
    }

    /**
     * Swaps the form for the container showing only a loading view; showDataReady reverses this.
     */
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

    /**
     * The offline view's button retries the whole loadLeaveInfo, including its network check.
     */
    private void showNetNullLayout() {
        mContentSv.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(this, mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLeaveInfo();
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
                showLoadAnimator();
                // Retries with the stored id and goes straight back to the presenter, skipping the
                // network check.
                mPresenter.getLeaveInfo(mLeaveId);
            }
        }));
    }

    @Override
    public String getName() {
        // The title says modify only when the LEAVE_DETAIL_ID extra is present and non-empty;
        // missing extras give the add title.
        boolean modify = getIntent().getExtras() != null
                && !getIntent().getExtras().getString(Constants.Extra.LEAVE_DETAIL_ID, "").isEmpty();
        return getString(modify ? R.string.act_teacher_leave_modify : R.string.act_teacher_leave_add);
    }
}

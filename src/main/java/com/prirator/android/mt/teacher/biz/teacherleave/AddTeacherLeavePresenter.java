/*
 * Drives the add/edit teacher leave screen through IAddTeacherLeaveView. initData reads the leave
 * id from the bundle and fetches the leave details, which supply the leave types and, in edit
 * mode, the saved form; an empty id means a new leave. clickToSubmit splits attachments into files
 * already on the server and local files. With no local files it posts the form at once; otherwise
 * UploadBiz uploads them, and onPrepared merges the results into resourceFiles and hands them to
 * the view. Network and upload callbacks check mvpView, so detachView silences them once the
 * screen is gone.
 */
package com.prirator.android.mt.teacher.biz.teacherleave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.NewPhotosActivity;
import com.prirator.android.mt.teacher.activity.camera.CameraActivity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.leave.LeaveInfoDetailBean;
import com.prirator.android.mt.teacher.model.leave.LeaveSelectUserBean;
import com.prirator.android.mt.teacher.model.leave.LeaveTypeBean;
import com.prirator.android.mt.teacher.model.leave.SubmitTeacherLeaveBean;
import com.prirator.android.mt.teacher.upload.UploadBiz;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.ImageCompressUtil;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.OkHttpManager.Param;
import com.prirator.android.mt.teacher.util.PhotoHelper;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddTeacherLeavePresenter implements UploadBiz.UploadResourceCallback {

    /**
     * Set to null by detachView; the network and upload callbacks check it before use.
     */
    private IAddTeacherLeaveView mvpView;

    /**
     * 请假单据id
     */
    private String leaveId = "";

    /**
     * 请假类型
     */
    private List<LeaveTypeBean> leaveTypes = new ArrayList<>();

    /**
     * 所有图片视频信息集合
     */
    private List<ResourceFile> resourceFiles = new ArrayList<>();

    /**
     * 负责上传本地资源
     */
    private UploadBiz uploadBiz;

    /**
     * 抄送人集合
     */
    private List<RecPersonEntity> mRecPersons = new ArrayList<>();

    public List<RecPersonEntity> getRecPersons() {
        return mRecPersons;
    }

    public void setRecPersons(List<RecPersonEntity> recPersons) {
        this.mRecPersons = recPersons;
    }

    /**
     * 审批人集合
     */
    private List<LeaveSelectUserBean> approvalUsers = new ArrayList<>();

    /**
     * 抄送人集合
     */
    private List<LeaveSelectUserBean> ccUsers = new ArrayList<>();

    public List<LeaveSelectUserBean> getApprovalUsers() {
        return approvalUsers;
    }

    public void setApprovalUsers(List<LeaveSelectUserBean> approvalUsers) {
        this.approvalUsers = approvalUsers;
    }

    public void setCcUsers(List<LeaveSelectUserBean> ccUsers) {
        this.ccUsers = ccUsers;
    }

    public List<LeaveSelectUserBean> getCcUsers() {
        return ccUsers;
    }

    public List<LeaveTypeBean> getLeaveTypes() {
        return leaveTypes;
    }

    /**
     * Registers this presenter as the UploadBiz callback, so onPrepared and onFailed receive the
     * upload results.
     */
    public AddTeacherLeavePresenter(IAddTeacherLeaveView mvpView) {
        this.mvpView = mvpView;

        this.uploadBiz = new UploadBiz();
        this.uploadBiz.setUploadResourceCallback(this);
    }

    public String getLeaveId() {
        return leaveId;
    }

    /**
     * 初始化数据
     *
     * @param bundle
     */
    public String initData(Bundle bundle) {

        if (bundle != null) {
            // A missing key yields the empty default, which selects create mode in getLeaveInfo
            // and requestPostLeaveDetail.
            leaveId = bundle.getString("leave_detail_id", "");
        }

        // Fetched in both modes, because the leave types come from this same response.
        getLeaveInfo(leaveId);

        return leaveId;
    }

    public LeaveInfoDetailBean getmLocalCacheBean() {
        return mLocalCacheBean;
    }

    /**
     * Detail kept in edit mode; it stays null in create mode and until a fetch succeeds.
     */
    private LeaveInfoDetailBean mLocalCacheBean;

    /**
     * 获取请假详情
     *
     * @param id
     */
    public void getLeaveInfo(final String id) {

        Param param1 = new Param("id", id);
        Param param2 = new Param("token", MTApplication.getModel().getEduToken());
        Param param3 = new Param("islook", "false");
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeacherSelfLeaveInfoByParam("my"),
                new OkHttpManager.ITRequestResult<LeaveInfoDetailBean>() {

                    @Override
                    public void onSuccessful(LeaveInfoDetailBean entity) {
                        // Nothing reaches the view when the entity is null or carries no leave
                        // types, and leaveTypes then keeps its earlier value.
                        if (mvpView != null && null != entity) {
                            // 请假类型集合，有id键值
                            if (GeneralUtils.isNotNullOrZeroSize(entity.getLeaveTypes())) {
                                leaveTypes = entity.getLeaveTypes();
                                if (GeneralUtils.isNotNullOrEmpty(id)) {
                                    // 编辑状态下需保存编辑类数据
                                    mLocalCacheBean = entity;
                                    // Only status 1 opens the form for editing; any other status
                                    // shows the empty background and the in-approval message
                                    // instead.
                                    switch (entity.getStatus()) {
                                        case 1:

                                            // initDateTimeView runs before the form content is
                                            // shown, in both the edit and the create branch.
                                            mvpView.initDateTimeView();
                                            // 首先显示请假类型
                                            mvpView.onGetEditLeaveDetail(entity);
                                            break;

                                        default:
                                            // 已经处于审核状态
                                            mvpView.showEmptyBg();
                                            mvpView.onSubmitFailLeaveInApproval(R.string.in_approval_forbid_modify);
                                            break;
                                    }

                                } else {
                                    // Create mode: approvers and cc users are prefilled from the
                                    // response's selectUsers when that list has entries.
                                    mvpView.initDateTimeView();
                                    mvpView.onGetLeaveTypeSuccess();
                                    if (GeneralUtils.isNotNullOrZeroSize(entity.getSelectUsers())) {
                                        mvpView.onShowDraftSelectUsers(entity.getSelectUsers());
                                    }
                                }

                            }

                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Transport errors map to code 1, which falls through to the generic
                        // load-failure branch.
                        onFail(1);
                    }

                    @Override
                    public void httpCodeError(int statusCode) {
                        onFail(statusCode);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        onFail(code);
                    }

                    // Codes 40200 and 40204 first call onGetLeaveDetailButDeleted and then show
                    // their own message; any other code reports a load failure.
                    private void onFail(int code) {
                        if (mvpView != null) {
                            switch (code) {
                                case 40200:
                                    // 申请已经被删除
                                    mvpView.onGetLeaveDetailButDeleted();
                                    mvpView.onSubmitFailLeaveDeleted(R.string.leave_form_deleted);
                                    break;
                                case 40204:
                                    // 请假单已进入审批流程，不允许再次修改
                                    mvpView.onGetLeaveDetailButDeleted();
                                    mvpView.onSubmitFailLeaveInApproval(R.string.in_approval_forbid_modify);
                                    break;
                                default:
                                    mvpView.onGetLeaveTypeFail();
                            }
                        }
                    }
                }, LeaveInfoDetailBean.class, param1, param2, param3);
    }

    public void clickToSubmit(String id, String leaveType, long startTimes, long endTimes, double totalTimes,
                              String reason, List<ReplyFile> previewFiles) {
        // resourceFiles is rebuilt from scratch on each submit, so a retry does not duplicate
        // earlier entries.
        mvpView.onSubmiting();
        resourceFiles.clear();
        List<ReplyFile> replyFiles = new ArrayList<>();
        if (!previewFiles.isEmpty()) {
            int networkIndex = 0;
            for (ReplyFile replyFile : previewFiles) {
                // Files with localFlag 1 already exist on the server: their filePath holds the
                // file id, and they are numbered 0, 1, 2 in preview order. Example: previews
                // [server A, local B, server C] give A index 0 and C index 1, while B is uploaded
                // and later gets index 2 in onPrepared.
                if (replyFile.getLocalFlag() == 1) {// 网络资源不处理凭证
                    ResourceFile file = new ResourceFile();
                    file.setFileId(replyFile.getFilePath()); // 将网络图片id复制过来
                    file.setFileIndex(networkIndex);// 保持和之前顺序一致
                    resourceFiles.add(file);// 并保存在之前准备好图片信息List中
                    networkIndex++;
                } else {// 本地图片待上传
                    replyFiles.add(replyFile);
                }
            }
        }

        // With local files the form is not posted here; the upload path ends in onPrepared, which
        // passes the merged list to the view through preUploadSuccess.
        if (!replyFiles.isEmpty()) {
            // 如果有新/本地图片
            uploadBiz.commitClick(replyFiles);
        } else {
            // 如果只有网络图片
            requestPostLeaveDetail(id, leaveType, startTimes, endTimes, totalTimes, reason, resourceFiles);
        }

    }

    /**
     * Builds the request body from the form values plus the current approvalUsers and ccUsers; id
     * is empty for a new leave.
     */
    private SubmitTeacherLeaveBean getSubmitBean(String id, String leaveType, long startTimes, long endTimes,
                                                 double totalTimes, String reason, List<ResourceFile> resourceFiles) {
        SubmitTeacherLeaveBean bean = new SubmitTeacherLeaveBean();
        // 结束时间
        bean.setEndDate(endTimes);
        bean.processAndAddFiles(resourceFiles);
        // 开始时间
        bean.setFromDate(startTimes);
        // 请假时长
        bean.setLeaveTime(totalTimes);
        bean.setId(id);
        // 请假原因
        bean.setReason(reason);
        // 请假类型
        bean.setSelectLeaveTypeId(leaveType);
        // 设置审批人及抄送人
        bean.setSelectUsers(approvalUsers, ccUsers);
        return bean;
    }

    /**
     * 请求提交请假单Post
     */
    public void requestPostLeaveDetail(final String id, String leaveType, long startTimes, long endTimes, double totalTimes, String reason, List<ResourceFile> resourceFiles) {
        final SubmitTeacherLeaveBean mSubmitBean = getSubmitBean(id, leaveType, startTimes, endTimes, totalTimes, reason, resourceFiles);

        // The whole form is sent as a JSON string in the json field, together with the token.
        String json = JSONHelper.toJson(mSubmitBean);
        Param param1 = new Param("XXX", "my");
        Param param2 = new Param("json", json);
        Param param3 = new Param("token", MTApplication.getModel().getEduToken());
        OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getAddModifyTeacherLeaveUrl(), new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                if (mvpView != null) {
                    mvpView.hideTurnView();
                    // A non-empty id means an existing leave was edited, so the view gets the
                    // modify callback rather than the submit one.
                    if (GeneralUtils.isNotNullOrEmpty(id)) {
                        // 更新
                        mvpView.onModifySuccess(R.string.common_commit_success);
                    } else {
                        // 提交
                        mvpView.onSubmitSuccess(R.string.common_commit_success);
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                onFail(1);
            }

            @Override
            public void httpCodeError(int statusCode) {
                onFail(statusCode);
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                onFail(code);
            }

            // Always hides the progress view, then maps server codes 40200, 40204 and 40205 to
            // specific messages; transport errors (code 1) and all other codes get the generic
            // commit-failure toast.
            private void onFail(int code) {
                if (mvpView != null) {
                    mvpView.hideTurnView();
                    switch (code) {
                        case 40200:
                            // 申请已经被删除
                            mvpView.onSubmitFailLeaveDeleted(R.string.leave_form_deleted);
                            break;
                        case 40204:
                            // 请假单已进入审批流程，不允许再次修改
                            mvpView.onSubmitFailLeaveInApproval(R.string.in_approval_forbid_modify);
                            break;
                        case 40205:
                            // 时间冲突
                            mvpView.onSubmitFailLeaveTimeConflict(R.string.submit_leave_fail_time_conflict);
                            break;
                        default:
                            mvpView.showErrorToast(R.string.common_commit_fail);
                            break;
                    }
                }
            }
        }, param1, param2, param3);
    }

    /**
     * 获取请假类型
     */
    public List<String> getLeaveTypeArrays() {
        // Names come back in leaveTypes order, so a position picked from this list can be passed
        // to getLeaveTypeByIndex.
        int size = leaveTypes.size();
        List<String> arraysName = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            arraysName.add(leaveTypes.get(i).getName());
        }
        return arraysName;
    }

    /**
     * 判断当前默认选中哪一个
     *
     * @param leaveId
     * @param leaveName
     * @return -1表示出错
     */
    public int getTypeIndexById(String leaveId, String leaveName) {
        // Returns -1 only when both the id and the name are null or empty.
        if (GeneralUtils.isNullOrEmpty(leaveId)
                && GeneralUtils.isNullOrEmpty(leaveName)) {
            return -1;
        }
        int size = leaveTypes.size();
        for (int i = 0; i < size; i++) {

            // The first type matching by id or by name wins; when nothing matches, 0 selects the
            // first type. Example: types [A id 3, B id 5] with leaveId 5 give 1, and leaveId 9
            // with no matching name gives 0.
            if ((leaveId != null && leaveId.equals(leaveTypes.get(i).getId()))
                    || (leaveName != null && leaveName.equals(leaveTypes.get(i).getName()))) {
                return i;
            }
        }
        return 0;

    }

    public LeaveTypeBean getLeaveTypeByIndex(int pos) {
        // pos must lie in 0..size-1; List.get throws IndexOutOfBoundsException otherwise,
        // including for the -1 from getTypeIndexById.
        return leaveTypes.get(pos);
    }

    /**
     * @return 是否过多(超过12张返回true)
     */
    private boolean beyondPhotoMaximum(int photoCount) {
        boolean maximum = true;
        // The limit is 12 photos in total: 11 existing photos still allow adding, while 12 shows
        // the max-count toast and returns true.
        if (photoCount >= 12) {
            String temp = String.format(MTApplication.getContext().getString(R.string.photo_maxcount), 12);
            if (mvpView != null) {
                mvpView.showErrorToast(temp);
            }
        } else {
            maximum = false;
        }
        return maximum;
    }

    /**
     * 本地相册选择
     *
     * @param photoCount
     */
    public void callAlbum(Context context, int photoCount) {
        if (!beyondPhotoMaximum(photoCount)) {
            // context must be an Activity, because the picker is started for a result with request
            // code 260.
            Intent intent = new Intent();
            intent.setClass(context, NewPhotosActivity.class);

            // The picker receives both the overall limit and the current photo count.
            int max_count = 12;

            intent.putExtra("pic_selector_type", -1);
            intent.putExtra("pic_selector_start_from", "from_add_notice");
            intent.putExtra(Constants.Extra.PIC_SELECTOR_MAX_COUNT, max_count);
            intent.putExtra("pic_selector_current_count", photoCount);
            ((Activity) context).startActivityForResult(intent, 260);
        }
    }

    /**
     * 相机拍摄
     *
     * @param photoCount
     */
    public void callCamera(Context context, int photoCount) {
        if (!beyondPhotoMaximum(photoCount)) {
            Intent intent = new Intent(context, CameraActivity.class);
            // Started with startActivity, so no result code comes back to the caller of this
            // method.
            context.startActivity(intent);
        }
    }

    /**
     * 获取相机拍摄的照片
     */
    public ReplyFile getCameraPhoto(String picture) {
            // Runs PhotoHelper.insertNewPic and then ImageCompressUtil.rotatePicture on the file
            // at this path before wrapping it as an image ReplyFile.
            PhotoHelper.insertNewPic(MTApplication.getContext(), new File(picture));
                        ImageCompressUtil.rotatePicture(picture);
                    return getReplyFileByString(picture);
                    }

    public ReplyFile getReplyFileByString(String Url) {
            ReplyFile url = new ReplyFile();
            // The task id is the creation time in milliseconds.
            url.setTaskId(new Date().getTime());
                        url.setFileType(ReplyFile.TYPE_IMG);
                        url.setFilePath(Url);
                    return url;
                    }

    /**
     * Presenter层 找View 的联系要在View周期之内，Presenter设置为null 以防silent start 回调到
     */
    public void detachView() {
            // After this, pending request and upload callbacks find a null view and do nothing.
            if (mvpView != null) {
                    mvpView = null;
                    }
                    }

    /**
     * 上传并判定
     */
    public void uploadResources(List<ReplyFile> replyFiles) {
            for (ReplyFile replyFile : replyFiles) {
                        uploadResource(replyFile);
                    }
                    }

    /**
     * 上传单个文件
     *  @param replyFile
     */
    public void uploadResource(ReplyFile replyFile) {
            if (replyFile != null) {
                    // The upload type is set to 1 before the file is handed to UploadBiz; null
                    // files are skipped.
                    replyFile.setUploadType(1);
                        uploadBiz.upload(replyFile);
                    }
                    }

    public void cancelUpload(ReplyFile replyFile) {
            if (replyFile != null) {
                        uploadBiz.cancel(replyFile);
                    }
                    }

    @Override
    public void onPrepared(final List<ResourceFile> files) {
            // The work is posted to MTApplication.myHandler, so resourceFiles and the view are
            // touched on that handler's thread, not on the thread that delivered the upload
            // callback.
            MTApplication.myHandler.post(new Runnable() {
                          public void run() {
                                        if (mvpView != null) {
                                                        // 接在已有资源之后，index重新排
                                                        int originSize = resourceFiles.size();
                                        // Uploaded files are numbered after the server files
                                        // collected in clickToSubmit. Example: 2 existing entries
                                        // and 3 uploads give indexes 2, 3 and 4.
                                        for (int i = 0; i < files.size(); i++) {
                                                            files.get(i).setFileIndex(originSize + i);
                                        }

                                        resourceFiles.addAll(files);
                                                        mvpView.preUploadSuccess(resourceFiles);

                                        }
                                    }
                        });
                    }

    @Override
    public void onFailed() {
            // Any upload failure hides the progress view and shows the generic commit-failure
            // toast; the form is not posted.
            MTApplication.myHandler.post(new Runnable() {
                          public void run() {
                                        if (mvpView != null) {
                                                        mvpView.hideTurnView();
                                                        mvpView.showErrorToast(R.string.common_commit_fail);
                                        }
                                    }
                        });
                    }

    public static final String LLEAVE_APPROVERS_DRAFT = "leave_approvers_draft_cache";

    private String getDraftKey() {
            String account = PreferencesUtils.getString("login_infos", "account");
            if (account == null) {
                        // 未取到值，给预设值
                        account = "teacher";
                    }
            // The key is the constant's hashCode written as text and followed by the account, so
            // hash h and account t1 give "h" then "t1"; a missing account falls back to teacher.
            return String.valueOf(LLEAVE_APPROVERS_DRAFT.hashCode() + account);
                }

    private void saveDraft() {
            List<LeaveSelectUserBean> listBean = new ArrayList<>();
                // Approvers are written before cc users into one JSON array; which list each entry
                // came from is not stored separately.
                listBean.addAll(this.approvalUsers);
                listBean.addAll(this.ccUsers);
                KeyValueDiskCache.set(KeyValueDiskCache.CacheType.DRAFT,
                        getDraftKey(), JSONObject.toJSONString(listBean));
                    }

    /**
     * 取得好友选择草稿
     */
    private void getDraft() {
            String draftStr = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.DRAFT, getDraftKey());
            if (GeneralUtils.isNotNullOrEmpty(draftStr)) {
                    // A draft that is empty or parses to no entries leaves the view untouched.
                    List<LeaveSelectUserBean> draftBeanList = JSONHelper.parseArray(draftStr, LeaveSelectUserBean.class);
                if (GeneralUtils.isNotNullOrZeroSize(draftBeanList)) {
                            this.mvpView.onShowDraftSelectUsers(draftBeanList);
                            }

            }
        }
}

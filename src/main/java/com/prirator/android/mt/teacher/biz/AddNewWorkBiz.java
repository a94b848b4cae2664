/*
 * Composes and sends a new homework assignment, and keeps a local draft of it. postNewWork checks
 * the network, the title, the content or attachments and the receivers, then shows a progress
 * message. With attachments it hands the files to UploadBiz and continues in onPrepared or
 * onFailed; without them it posts straight to the server. Every server and upload outcome hides
 * the progress message and shows a toast through the shared Handler. On success the draft is
 * cleared and the add-work screen is finished. Drafts are stored in KeyValueDiskCache under a key
 * tied to the logged-in account.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AddNewWorkActivity;
import com.prirator.android.mt.teacher.activity.NewPhotosActivity;
import com.prirator.android.mt.teacher.activity.camera.CameraActivity;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.HomeworkDraft;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.RequestWorkSend;
import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.upload.UploadBiz;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.ImageCompressUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.PhotoHelper;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Registers itself as the upload callback, so UploadBiz reports the prepared server files back
 * here before the homework request is sent.
 */
public class AddNewWorkBiz implements UploadBiz.UploadResourceCallback {

    private static final String TAG = AddNewNoticeBiz.class.getSimpleName();

    private UploadBiz uploadBiz;

    /**
     * Receiver groups set by setRecResult; only the chosen entries are sent, and they also decide
     * whether any receiver exists.
     */
    private List<RecGroupEntity> mRecGroupEntities = new ArrayList<RecGroupEntity>();

    private List<RecPersonEntity> mRecTeachEntities = new ArrayList<RecPersonEntity>();

    /**
     * Static, so it is shared by every instance and outlives any single screen.
     */
    public static List<Clazz> mClazzs = new ArrayList<Clazz>();

    public static final String HOMEWORK_DRAFT = "homework_draft_cache";

    /**
     * Title and content are held between postNewWork and the asynchronous onPrepared callback,
     * which needs them to build the request.
     */
    private String noticeTitle;
    private String noticeContent;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so this object must be
     * created on the UI thread for the posted toasts and dialog changes to run there.
     */
    final Handler handler = new Handler();

    public AddNewWorkBiz() {

        this.uploadBiz = new UploadBiz();
        uploadBiz.setUploadResourceCallback(this);
    }

    /**
     * The camera is opened only if fewer than 12 photos are attached and external storage is
     * mounted; if storage is missing it returns silently, with no toast.
     */
    public void callCamera(Context context, int currentPhotoNum) {
        if (beyondPhotoMaximum(currentPhotoNum)) {
            return;
        }
        if (checkSD()) {
            context.startActivity(new Intent(context, CameraActivity.class));
        }
    }

    public List<RecPersonEntity> getRecTeachEntities() {
        return mRecTeachEntities;
    }

    public void setRecTeachEntities(List<RecPersonEntity> recTeachEntities) {
        this.mRecTeachEntities = recTeachEntities;
    }

    public boolean checkSD() {
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * The caller's Context must be an Activity, because the picker is started for a result with
     * request code 260.
     */
    public void callAlbum(Context context, int currentPhotoNum) {
        if (beyondPhotoMaximum(currentPhotoNum)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, NewPhotosActivity.class);
        intent.putExtra("pic_selector_type", -1);
        intent.putExtra("pic_selector_start_from", "from_add_work");
        // The picker is told the limit of 12 and the current count, so it can cap how many more
        // may be picked.
        intent.putExtra(Constants.Extra.PIC_SELECTOR_MAX_COUNT, 12);
        intent.putExtra("pic_selector_current_count", currentPhotoNum);
        ((Activity) context).startActivityForResult(intent, 260);
    }

    /**
     * Shows the formatted limit toast and returns true when 12 or more photos are attached, e.g.
     * 11 gives false and 12 gives true.
     */
    private boolean beyondPhotoMaximum(int currentPhotoNum) {
        if (currentPhotoNum >= 12) {
            String temp = String.format(MTApplication.getContext().getString(R.string.photo_maxcount), Integer.valueOf(12));
            showToast(temp);
            return true;
        }
        return false;
    }

    public List<RecGroupEntity> getRecGroupEntities() {
        return mRecGroupEntities;
    }

    /**
     * Title and content must be non-null, since isEmpty is called on them directly.
     */
    public void postNewWork(Activity activity, String title, String content, List<ReplyFile> resources) {
        if (!NetworkUtil.isNetworkAvailable(MTApplication.getContext())) {
            showToast(R.string.common_net_error);
            return;
        }
        if (title.isEmpty()) {
            showToast(R.string.title_is_empty);
            return;
        }
        // An empty body is allowed as long as at least one attachment is present.
        if (content.isEmpty() && resources.size() == 0) {
            showToast(R.string.content_is_empty);
            return;
        }
        if (!hasReceivers()) {
            showToast(R.string.recevier_is_empty);
            return;
        }
        TurnMessageUtil.showTurnMessage("发送中…", activity);
        this.noticeContent = content;
        this.noticeTitle = title;
        // With attachments the send is deferred until UploadBiz calls onPrepared; otherwise an
        // empty file list is sent now.
        if (resources.size() > 0) {
            uploadBiz.commitClick(resources);
        } else {
            requestSendNewWork(title, content, new ArrayList<ResourceFile>());
        }

    }

    public void requestSendNewWork(String title, String content, List<ResourceFile> resourceFiles) {
        RequestWorkSend requestWorkSend = new RequestWorkSend();
        // Only the entries marked as chosen are serialized into the request.
        requestWorkSend.setGroupDtos(ChooseRecDataUtil.filterHadChoose(mRecGroupEntities));
        requestWorkSend.setSelectSubject(title);
        requestWorkSend.setHomeworkContent(content);
        requestWorkSend.setFiles(resourceFiles);
        String json = JSONObject.toJSONString(requestWorkSend);
        Log.d(TAG, "json:" + json);
        // The request sends two form parameters: the user's edu token and the whole request as
        // JSON.
        OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getNewWorkUrl(), new OkHttpManager.IRequestResult() {

            @Override
            public void onSuccessful(String value) {
                Log.d(TAG, "commit successful");
                // The draft is removed only after the server accepts the homework, so a failed
                // send keeps it.
                clearDraft();
                hideRunningMessage();
                toast(true,getString(R.string.send_work_success));
            }

            @Override
            public void onFailure(Request request, IOException io) {
                Log.d(TAG, "common net error");
                hideRunningMessage();
                toast(false,getString(R.string.work_send_fail));
            }

            @Override
            public void httpCodeError(int code) {
                Log.d(TAG, "http code error");
                hideRunningMessage();
                toast(false,getString(R.string.work_send_fail));
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                Log.d(TAG, "result server code = " + code);
                hideRunningMessage();
                String temp = getString(R.string.work_send_fail);
                toast(false,temp);
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), new OkHttpManager.Param("json", json));

    }

    /**
     * Posted through the handler because the network and upload callbacks may run off the UI
     * thread.
     */
    private void hideRunningMessage() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                TurnMessageUtil.hideTurnMessage();
            }
        });
    }

    /**
     * Each file is handed to UploadBiz on its own; null entries are skipped by uploadResource.
     */
    public void uploadResources(List<ReplyFile> resources) {
        for (ReplyFile resource : resources) {
            uploadResource(resource);
        }
    }

    public void uploadResource(ReplyFile resource) {
        if (resource != null) {
            uploadBiz.upload(resource);
        }
    }

    public void cancelUpload(ReplyFile resource) {
        if (resource != null) {
            uploadBiz.cancel(resource);
        }
    }

    /**
     * Registers the captured file with the gallery and rotates it in place, then wraps it as an
     * image attachment.
     */
    public ReplyFile getCameraPhoto(String filepath) {
        PhotoHelper.insertNewPic(MTApplication.getContext(), new File(filepath));
        ImageCompressUtil.rotatePicture(filepath);

        ReplyFile newPhoto = new ReplyFile();
        // The current time in milliseconds serves as the task id of the attachment.
        newPhoto.setTaskId(new Date().getTime());
        newPhoto.setFileType(ReplyFile.TYPE_IMG);
        newPhoto.setFilePath(filepath);

        return newPhoto;
    }

    public void showToast(int msgId) {
        DialogMessage.showToast(MTApplication.getContext(), msgId);
    }

    public void showToast(String msg) {
        DialogMessage.showToast(MTApplication.getContext(), msg);
    }

    public void setSendEnable(TextView txt, boolean valid) {
        txt.setEnabled(valid);
    }

    /**
     * True only when at least one person in the groups has been chosen.
     */
    public boolean hasReceivers() {
        return ChooseRecDataUtil.groupHasPerChoose(mRecGroupEntities);
    }

    /**
     * Shows the chosen receivers, passing 2 to getShowReceivers.
     */
    public void showReceivers(TextView tv) {
        tv.setText(ChooseRecDataUtil.getShowReceivers(mRecGroupEntities, 2));
    }

    /**
     * Called by UploadBiz once all attachments are uploaded; it reuses the title and content saved
     * by postNewWork.
     */
    @Override
    public void onPrepared(List<ResourceFile> resourceFiles) {
        requestSendNewWork(noticeTitle, noticeContent, resourceFiles);
    }

    @Override
    public void onFailed() {
        hideRunningMessage();
        toast(false,getString(R.string.work_send_fail));
    }

    /**
     * 显示toast，通过handler切换到主线程执行
     * @param success 成功时关闭当前页面
     * @param text 提示内容
     */
    private void toast(final boolean success,final String text) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Acts only when the topmost activity is the add-work screen; if the user has left
                // it, no toast is shown and nothing is finished.
                Activity activity = ActivityManager.getInstance().getLastActivity();
                if(activity != null && activity instanceof AddNewWorkActivity){
                    if(success){
                        if (StringUtils.isNotEmpty(text)) {
                            DialogMessage.showToastOK(activity, text);
                        }
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }else{
                        if (StringUtils.isNotEmpty(text)) {
                            DialogMessage.showToast(activity, text);
                        }
                    }
                }
            }
        });
    }

    private String getDraftKey() {
        String account = PreferencesUtils.getString("login_infos", "account");
        if (account == null) {
            account = "teacher";
        }
        // The int hash and the account are joined as strings, so the key is the hash's decimal
        // digits followed by the account name, and "teacher" is used when no account is saved.
        return String.valueOf(HOMEWORK_DRAFT.hashCode() + account);
    }

    /**
     * Builds a draft from the non-null arguments, adding images only when the list is non-empty,
     * and overwrites any stored draft for this account as JSON.
     */
    public void restoreDraft(String content, ReplyFile voice, List<ReplyFile> images) {
        HomeworkDraft draft = new HomeworkDraft();
        if (content != null) {
            draft.setWorkContent(content);
        }
        if (voice != null) {
            draft.setVoice(voice);
        }
        if (images != null && images.size() > 0) {
            draft.setImages(images);
        }
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.DRAFT, getDraftKey(), JSONObject.toJSONString(draft));
    }

    public void clearDraft() {
        KeyValueDiskCache.remove(KeyValueDiskCache.CacheType.DRAFT, getDraftKey());
    }

    /**
     * Returns null when no draft is stored for the current account.
     */
    public HomeworkDraft getDraft() {
        String draftStr = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.DRAFT, getDraftKey());
        if (draftStr != null) {
            HomeworkDraft draft = JSONObject.parseObject(draftStr, HomeworkDraft.class);
            if (draft != null) {
                return draft;
            }
        }
        return null;
    }

    private String getString(int id){
        return MTApplication.getContext().getString(id);
    }

    /**
     * Replaces the whole group list, so later sends and receiver checks use the new list.
     */
    public void setRecResult(List<RecGroupEntity> mRecs) {
        this.mRecGroupEntities = mRecs;
    }
}

/*
 * Composes and posts a new notice. postNewNotice validates input and shows a progress message,
 * then either posts at once or hands attachments to UploadBiz, which calls back onPrepared with
 * the uploaded files or onFailed. requestSendNewNotice posts the notice JSON with the edu token,
 * and each outcome is routed through a Handler to hide the progress message and toast. Drafts for
 * the notice and for a question are also kept in KeyValueDiskCache.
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
import com.prirator.android.mt.teacher.activity.AddNewNoticeActivity;
import com.prirator.android.mt.teacher.activity.NewPhotosActivity;
import com.prirator.android.mt.teacher.activity.camera.CameraActivity;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.NoticeDraft;
import com.prirator.android.mt.teacher.model.QuesFirstDraft;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.RequestNoticeSend;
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

public class AddNewNoticeBiz implements UploadBiz.UploadResourceCallback {

    private static final String TAG = AddNewNoticeBiz.class.getSimpleName();

    private List<ResourceFile> resourceFiles = new ArrayList<>();

    /**
     * Chosen receiver groups. The reference is replaced by setRecResult and read when validating,
     * displaying and sending.
     */
    private List<RecGroupEntity> mRecGroupEntities = new ArrayList<>();

    private List<RecPersonEntity> mRecTeachEntities = new ArrayList<>();

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object. Network and upload callbacks post their UI work onto that thread.
     */
    final Handler handler = new Handler();

    private UploadBiz uploadBiz = new UploadBiz();

    /**
     * Title and content are held here between postNewNotice and onPrepared, because the upload
     * callback only carries the files.
     */
    private String noticeContent;

    private String noticeTitle;

    /**
     * Registering itself lets UploadBiz deliver onPrepared and onFailed to this instance.
     */
    public AddNewNoticeBiz() {
        uploadBiz.setUploadResourceCallback(this);
    }

    /**
     * Stops with a toast at the photo limit, and opens nothing if external storage is not mounted.
     */
    public void callCamera(Context context, int currentPhotoNum) {
        if (beyondPhotoMaximum(currentPhotoNum)) {
            return;
        }
        if (checkSD()) {
            Intent intentImg = new Intent(context, CameraActivity.class);
            context.startActivity(intentImg);
        }
    }

    public boolean checkSD() {
        boolean able = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            able = true;
        }
        return able;
    }

    /**
     * Passes the cap of 12 and the current count so the picker can limit the selection. The
     * caller's onActivityResult must match request code 260.
     */
    public void callAlbum(Context context, int currentPhotoNum) {
        if (beyondPhotoMaximum(currentPhotoNum)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, NewPhotosActivity.class);
        intent.putExtra("pic_selector_type", -1);
        intent.putExtra("pic_selector_start_from", "from_add_notice");
        intent.putExtra(Constants.Extra.PIC_SELECTOR_MAX_COUNT, 12);
        intent.putExtra("pic_selector_current_count", currentPhotoNum);
        ((Activity) context).startActivityForResult(intent, 260);
    }

    /**
     * Returns true and shows a toast with 12 formatted in once currentPhotoNum reaches 12. For
     * example, 12 gives true and 11 gives false.
     */
    private boolean beyondPhotoMaximum(int currentPhotoNum) {
        boolean beyond = true;
        if (currentPhotoNum >= 12) {
            String temp = String.format(MTApplication.getContext().getString(R.string.photo_maxcount), 12);
            showToast(temp);
        } else {
            beyond = false;
        }
        return beyond;
    }

    /**
     * Checks run in this order: network, title, then content-or-attachments, then receivers. The
     * first failure toasts and returns. Empty content is allowed when files are attached.
     */
    public void postNewNotice(Activity activity, String title, String content, List<ReplyFile> replyFiles) {
        if (!NetworkUtil.isNetworkAvailable(MTApplication.getContext())) {
            showToast(R.string.common_net_error);
            return;
        }
        if (title.isEmpty()) {
            showToast(R.string.title_is_empty);
            return;
        }
        if (content.isEmpty() && replyFiles.size() == 0) {
            showToast(R.string.content_is_empty);
            return;
        }
        if (!hasReceivers()) {
            showToast(R.string.recevier_is_empty);
            return;
        }
        // Every path after this point ends in hideRunningMessage, whether through the request
        // callbacks or onFailed.
        TurnMessageUtil.showTurnMessage("发送中…", activity);
        noticeContent = content;
        noticeTitle = title;
        if (replyFiles.size() > 0) {
            uploadBiz.commitClick(replyFiles);
        } else {
            requestSendNewNotice(title, content, new ArrayList<ResourceFile>());
        }
    }

    /**
     * Only the chosen groups are sent, and noticeType is fixed at 1. The notice goes out as the
     * form parameters token and json.
     */
    public void requestSendNewNotice(String title, String content, List<ResourceFile> files) {
        RequestNoticeSend requestNoticeSend = new RequestNoticeSend();
        requestNoticeSend.setTitle(title);
        requestNoticeSend.setNoticeContent(content);
        requestNoticeSend.setGroupDtos(ChooseRecDataUtil.filterHadChoose(mRecGroupEntities));
        requestNoticeSend.processAndAddFiles(files);
        requestNoticeSend.setNoticeType(1);
        String json = JSONObject.toJSONString(requestNoticeSend);
        Log.d(TAG, "json:" + json);
        OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getNewNoticeUrl(), new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                Log.d(TAG, "commit successful");
                // The saved draft is removed only on success, so a failed send keeps it for the
                // next visit.
                clearDraft();
                hideRunningMessage();
                toast(true, getString(R.string.send_work_success));
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Log.d(TAG, "common net error");
                hideRunningMessage();
                toast(false, getString(R.string.work_send_fail));
            }

            @Override
            public void httpCodeError(int code) {
                Log.d(TAG, "http code error");
                hideRunningMessage();
                toast(false, getString(R.string.work_send_fail));
            }

            // A non-success server code is handled like a network failure, with the same message.
            @Override
            public void otherCodeWithValue(int code, String value) {
                Log.d(TAG, "result server code = " + code);
                hideRunningMessage();
                String temp = getString(R.string.work_send_fail);
                toast(false, temp);
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), new OkHttpManager.Param("json", json));
    }

    /**
     * Posted to the handler's thread instead of running on the callback's own thread.
     */
    private void hideRunningMessage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TurnMessageUtil.hideTurnMessage();
            }
        });
    }

    public List<RecPersonEntity> getRecTeachEntities() {
        return mRecTeachEntities;
    }

    public void setRecTeachEntities(List<RecPersonEntity> recTeachEntities) {
        this.mRecTeachEntities = recTeachEntities;
    }

    /**
     * Starts one upload per file, and uploadResource skips null entries.
     */
    public void uploadResources(List<ReplyFile> replyFiles) {
        for (ReplyFile file : replyFiles) {
            uploadResource(file);
        }
    }

    public void uploadResource(ReplyFile replyFile) {
        if (replyFile != null) {
            uploadBiz.upload(replyFile);
        }
    }

    public void cancelUpload(ReplyFile replyFile) {
        if (replyFile != null) {
            uploadBiz.cancel(replyFile);
        }
    }

    /**
     * The path goes through PhotoHelper.insertNewPic and ImageCompressUtil.rotatePicture before it
     * is wrapped as an image ReplyFile. Its taskId is the current time in milliseconds.
     */
    public ReplyFile getCameraPhoto(String path) {
        File f = new File(path);
        PhotoHelper.insertNewPic(MTApplication.getContext(), f);
        ImageCompressUtil.rotatePicture(path);
        ReplyFile file = new ReplyFile();
        file.setTaskId(new Date().getTime());
        file.setFileType(ReplyFile.TYPE_IMG);
        file.setFilePath(path);
        return file;
    }

    public void showToast(int stringId) {
        DialogMessage.showToast(MTApplication.getContext(), stringId);
    }

    public void showToast(String string) {
        DialogMessage.showToast(MTApplication.getContext(), string);
    }

    public void setSendEnable(TextView txt, boolean enable) {
        txt.setEnabled(enable);
    }

    /**
     * True only when ChooseRecDataUtil finds a chosen person among the receiver groups.
     */
    public boolean hasReceivers() {
        return ChooseRecDataUtil.groupHasPerChoose(mRecGroupEntities);
    }

    public void showReceivers(TextView tv) {
        tv.setText(ChooseRecDataUtil.getShowReceivers(mRecGroupEntities, 1));
    }

    /**
     * Upload success continues the send with the title and content saved by postNewNotice.
     */
    @Override
    public void onPrepared(List<ResourceFile> files) {
        requestSendNewNotice(noticeTitle, noticeContent, files);
    }

    /**
     * Upload failure leaves the activity open, so the user can retry.
     */
    @Override
    public void onFailed() {
        hideRunningMessage();
        toast(false, getString(R.string.work_send_fail));
    }

    /**
     * Acts only when ActivityManager's last activity is an AddNewNoticeActivity, and otherwise
     * nothing is shown or finished. Success sets RESULT_OK and finishes that activity even when
     * text is empty, while failure only toasts.
     */
    private void toast(final boolean success, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityManager.getInstance().getLastActivity();
                if (activity != null && activity instanceof AddNewNoticeActivity) {
                    if (success) {
                        if (StringUtils.isNotEmpty(text)) {
                            DialogMessage.showToastOK(activity, text);
                        }
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        if (StringUtils.isNotEmpty(text)) {
                            DialogMessage.showToast(activity, text);
                        }
                    }
                }
            }
        });
    }

    /**
     * Falls back to "teacher" when no account is stored. Adding an int to a String concatenates
     * them, so a hash h and account a give the key h followed by a, one draft per account.
     */
    private String getDraftKey() {
        String account = PreferencesUtils.getString("login_infos", "account");
        if (account == null) {
            account = "teacher";
        }
        return String.valueOf(NOTICE_DRAFT.hashCode() + account);
    }

    public List<RecGroupEntity> getRecGroupEntities() {
        return mRecGroupEntities;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes the caller makes to
     * mRecs are seen here.
     */
    public void setRecResult(List<RecGroupEntity> mRecs) {
        this.mRecGroupEntities = mRecs;
    }

    /**
     * Saves the draft despite its name, overwriting any earlier draft under the same key. Null
     * fields and an empty image list are left unset.
     */
    public void restoreDraft(String title, String content, ReplyFile voice, List<ReplyFile> images) {
        NoticeDraft draft = new NoticeDraft();
        if (title != null) {
            draft.setNoticeTitle(title);
        }
        if (content != null) {
            draft.setNoticeContent(content);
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
     * Returns null when nothing is stored or the JSON parses to null.
     */
    public NoticeDraft getDraft() {
        String draftStr = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.DRAFT, getDraftKey());
        if (draftStr != null) {
            NoticeDraft draft = JSONObject.parseObject(draftStr, NoticeDraft.class);
            if (draft != null) {
                return draft;
            }
        }
        return null;
    }

    /**
     * Its hashCode is part of every draft key, so changing this text would make drafts that are
     * already stored unreachable.
     */
    public static final String NOTICE_DRAFT = "notice_draft_cache";

    private String getString(int ResID){
        return MTApplication.getContext().getString(ResID);
    }

    /**
     * Stored under the user id in a separate cache type, and it replaces that user's earlier
     * question draft.
     */
    public void saveQuesFirstDraft(long cutOffTime, String quesTitle, String quesContent, String userId) {
        QuesFirstDraft draft = new QuesFirstDraft();
        draft.setCutOffTime(cutOffTime);
        draft.setQuesTitle(quesTitle);
        draft.setQuesContent(quesContent);
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.QUES_FIRST_DRAFT, userId, JSONObject.toJSONString(draft));
    }

    public void removeQuesFirstDraft(String userId){
        KeyValueDiskCache.remove(KeyValueDiskCache.CacheType.QUES_FIRST_DRAFT, userId);
    }

    /**
     * Returns null for a null or empty userId, or when no JSON is stored for it.
     */
    public QuesFirstDraft getQuesFirstDraft(String userId) {
        QuesFirstDraft draft = null;
        if(userId !=null && userId.length() != 0){
            String draftJson = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.QUES_FIRST_DRAFT, userId);
            if(draftJson != null&& draftJson.length() != 0){
                draft = JSONObject.parseObject(draftJson, QuesFirstDraft.class);
            }
        }
      return draft;
    }
}

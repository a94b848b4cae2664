/*
 * Sends a teacher's reply to an assignment answer, with at most one attached file, to the
 * quick-comment endpoint. postNewReply checks the network, stores the text and shows a busy
 * indicator. It then sends at once when there is no file or the file's id is already known, or
 * else commits the file to UploadBiz, whose onPrepared later sends the stored text with the
 * prepared files. initData must set the answer id before posting, since every request carries it.
 * Outcomes go to IAddAssignmentReplyView, which detachView clears.
 */
package com.prirator.android.mt.teacher.biz.excellentwork;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.model.excellentwork.RequestReplySend;
import com.prirator.android.mt.teacher.upload.UploadBiz;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddAssignmentReplyPresenter implements UploadBiz.UploadResourceCallback {

    /**
     * Cleared by detachView; the request and upload callbacks check it before use.
     */
    private IAddAssignmentReplyView mvpView;

    /**
     * 作业回答ID
     */
    private String answerId;

    /**
     * 上传成功后的文件ID(语音)
     */
    private String fileId;

    /**
     * 回复内容
     */
    private String content;

    /**
     * Created in the constructor with this presenter registered as its callback for the
     * presenter's whole life.
     */
    private UploadBiz uploadBiz;

    public void detachView() {
        mvpView = null;
    }

    public AddAssignmentReplyPresenter(IAddAssignmentReplyView mvpView) {
        this.mvpView = mvpView;
        uploadBiz = new UploadBiz();
        uploadBiz.setUploadResourceCallback(this);
    }

    /**
     * answerId goes into every reply sent; a non-empty fileId makes postNewReply skip the upload
     * and reuse that id.
     */
    public void initData(String answerId, String fileId) {
        this.answerId = answerId;
        this.fileId = fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void uploadResource(ReplyFile sr) {
        if (null != sr) {
            uploadBiz.upload(sr);
        }
    }

    public void cancelUpload(ReplyFile sr) {
        if (null != sr) {
            uploadBiz.cancel(sr);
        }
    }

    public void postNewReply(String replyContent, ReplyFile replyFile) {
        // 检查网络状态
        if (!NetworkUtil.isNetworkAvailable(MTApplication.getContext())) {
            mvpView.showErrorToast(R.string.common_net_error);
        } else {
            // Stored before any upload, because onPrepared receives only files and reads the text
            // from this field.
            setContent(replyContent);
            mvpView.showTurning(R.string.common_submiting);
            // 有语音
            if (replyFile != null) {
                // 已经上传过
                if (GeneralUtils.isNotNullOrEmpty(fileId)) {
                    ResourceFile resourceFile = new ResourceFile();
                    resourceFile.setFileId(fileId);
                    resourceFile.setFileType(replyFile.getFileType());
                    // File is used only to take the last path element as the name; no disk access
                    // is needed for that.
                    File file = new File(replyFile.getFilePath());
                    resourceFile.setFileName(file.getName());
                    resourceFile.setSecond(replyFile.getSecond());
                    List<ResourceFile> resourceFileList = new ArrayList<>();
                    resourceFileList.add(resourceFile);
                    requestSendNewReply(replyContent, resourceFileList);
                } else {
                    List<ReplyFile> replyFiles = new ArrayList<>();
                    replyFiles.add(replyFile);
                    // Upload path: the reply is sent later from onPrepared, or onFailed shows the
                    // commit-failed toast.
                    uploadBiz.commitClick(replyFiles);
                }
            } else {
                // A text-only reply still sends an empty file list rather than null.
                List<ResourceFile> resourceFileList = new ArrayList<>();
                requestSendNewReply(replyContent, resourceFileList);
            }
        }
    }

    /**
     * Names each file after the text following the last '/' in its path, so "/sd/rec/a1.amr" gives
     * "a1.amr" and a path with no '/' stays whole because lastIndexOf returns -1. With no path,
     * the name is the current millis plus ".amr", such as "123456.amr".
     */
    private void constructResourceFileName(List<ResourceFile> resourceFileList) {
        if (resourceFileList != null && !resourceFileList.isEmpty()) {
            for (ResourceFile resourceFile : resourceFileList) {
                String filePath = resourceFile.getPath();
                if (GeneralUtils.isNotNullOrEmpty(filePath)) {
                    filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
                    resourceFile.setFileName(filePath);
                } else {
                    resourceFile.setFileName(TimeHelper.getCurMillis() + ".amr");
                }
            }
        }
    }

    public void requestSendNewReply(String replyContent, List<ResourceFile> list) {
        RequestReplySend sendReply = new RequestReplySend();
        sendReply.setAnswerId(answerId);
        sendReply.setContent(replyContent);
        // Names must be set before serialising, because the JSON is built from the list as it
        // stands at this point.
        constructResourceFileName(list); // 拼接录音名称
        sendReply.setFileList(list);
        // The whole request goes as one JSON string under "json", next to the token.
        String param = JSONHelper.toJson(sendReply);
        OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getAddQuickCommentUrl(),
            new OkHttpManager.IRequestResult() {
                @Override
                public void onSuccessful(String value) {
                    if (mvpView != null) {
                        mvpView.hideTurning();
                        mvpView.showSubmitSuccess(R.string.common_commit_success);
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // An I/O failure is passed on as code 1, which falls into the default branch
                    // below.
                    fail(1);
                }

                @Override
                public void httpCodeError(int code) {
                    fail(code);
                }

                @Override
                public void otherCodeWithValue(int code, String value) {
                    fail(code);
                }

                private void fail(int code) {
                    if (mvpView != null) {
                        mvpView.hideTurning();
                        // Code 10004 gets a dialog with the parent_delete_reply text; every other
                        // code, including 1, gets the commit-failed toast.
                        switch (code) {
                            case 10004:
                                mvpView.showErrorDialog(R.string.parent_delete_reply);
                                break;
                            default:
                                mvpView.showErrorToast(R.string.common_commit_fail);
                                break;
                        }
                    }
                }
            }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), new OkHttpManager.Param(
                "json", param));
    }

    @Override
    public void onPrepared(final List<ResourceFile> files) {
        // Called when UploadBiz has prepared the files; sends the text stored by the latest
        // postNewReply call with those files.
        requestSendNewReply(content, files);
    }

    @Override
    public void onFailed() {
        if (mvpView != null) {
            // The error is posted to the application handler, and the view is checked again inside
            // run() because detachView may clear it in between.
            MTApplication.myHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mvpView != null) {
                        mvpView.hideTurning();
                        mvpView.showErrorToast(R.string.common_commit_fail);
                    }
                }
            });
        }
    }

}

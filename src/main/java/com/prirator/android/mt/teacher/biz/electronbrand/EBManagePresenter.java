/*
 * Uploads electronic class-board images through an UploadBiz and forwards the result to an
 * IEBManageView. Each upload call registers this presenter as the UploadBiz callback. onPrepared
 * and onFailed unregister it and reset the UploadBiz's files, then post the outcome to
 * MTApplication.myHandler. A list of files is committed as separate one-element commitClick calls.
 */
package com.prirator.android.mt.teacher.biz.electronbrand;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.upload.UploadBiz;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 电子班牌管理控制层
 *
 */
public class EBManagePresenter implements UploadBiz.UploadResourceCallback {

    /**
     * Created once in the constructor and reused for every upload this presenter starts.
     */
    private UploadBiz uploadBiz;

    private IEBManageView mvpView;

    public EBManagePresenter(IEBManageView mvpView) {
        this.mvpView = mvpView;
        uploadBiz = new UploadBiz();
    }

    public void detachView() {
        if (mvpView != null)
            mvpView = null;
    }

    /**
     * Wraps a local path as an image ReplyFile whose task id is the current time in milliseconds.
     */
    public ReplyFile getReplyFileByString(String str) {
        ReplyFile target = new ReplyFile();
        target.setTaskId(new Date().getTime());
        target.setFileType(ReplyFile.TYPE_IMG);
        target.setUploadType(1);
        target.setFilePath(str);
        return target;
    }

    /**
     * 批量
     * 
     * @param replyFiles
     */
    public void uploadResources(List<ReplyFile> replyFiles) {
        // Registered again on every call because both result callbacks clear the registration.
        uploadBiz.setUploadResourceCallback(this);
        // Each file goes to commitClick in its own one-element list rather than as one list.
        for (ReplyFile replyFile : replyFiles) {
            List<ReplyFile> resources = new ArrayList<>();
            resources.add(replyFile);
            uploadBiz.commitClick(resources);
        }
    }

    public void uploadResource(ReplyFile sr) {
        uploadBiz.setUploadResourceCallback(this);
        if (sr != null) {
            List<ReplyFile> resources = new ArrayList<>();
            resources.add(sr);
            uploadBiz.commitClick(resources);
        }
    }

    public void cancelUpload(ReplyFile sr) {
        if (sr != null) {
            uploadBiz.cancel(sr);
        }
    }

    @Override
    public void onPrepared(final List<ResourceFile> files) {
        // Unregistering and resetting first leaves the UploadBiz ready for the next upload call,
        // which registers again.
        if (uploadBiz != null) {
            uploadBiz.setUploadResourceCallback(null);
            uploadBiz.resetUploadFiles();
        }
        if (mvpView != null) {
            // Posted to the application handler so the view is updated on the handler's thread.
            // mvpView is checked again inside run(), since detachView may have cleared it by then.
            MTApplication.myHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Only the first prepared file's id is passed to the view.
                    if (mvpView != null)
                        mvpView.notifyUploadSuccess(files.get(0).getFileId());
                }
            });
        }
    }

    @Override
    public void onFailed() {
        // Same cleanup as onPrepared, so a failed upload also leaves the UploadBiz reset for the
        // next call.
        if (uploadBiz != null) {
            uploadBiz.setUploadResourceCallback(null);
            uploadBiz.resetUploadFiles();
        }
        if (mvpView != null) {
            MTApplication.myHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mvpView != null)
                        mvpView.notifyUploadFailed();
                }
            });
        }
    }

}

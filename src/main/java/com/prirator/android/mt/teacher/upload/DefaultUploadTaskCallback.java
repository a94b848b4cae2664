/*
 * Routes the outcome of each file upload to two collaborators: the task pool manager, and the
 * business object that handles finished or failed files. initialize sets both and returns this for
 * chaining. Each is null-checked, so an unset collaborator is simply skipped. Progress reports are
 * ignored, and cancellation reaches only the manager.
 */
package com.prirator.android.mt.teacher.upload;

/**
 * 
 * @description 回复文件上传回调处理
 */
public class DefaultUploadTaskCallback implements UploadTaskCallback {

    private UploadTaskPoolManager manager;
    private UploadBiz biz;

    /**
     * @description 初始化
     */
    public DefaultUploadTaskCallback initialize(UploadTaskPoolManager manager, UploadBiz biz) {
        this.manager = manager;
        this.biz = biz;

        return this;
    }

    @Override
    public void onSuccessful(String taskId, Task task, Object obj) {
        if (manager != null) {
            manager.processSuccessfulTask(taskId, task);
        }

        if (biz != null) {
            // obj is passed on unchanged; Task supplies a ResourceFile here.
            biz.processSuccessfulFile(obj);
        }
    }

    @Override
    public void onProcess(String taskId, int complete, int size) {
    }

    @Override
    public void onFailure(String taskId, Throwable e) {
        if (manager != null) {
            manager.processFailedTask(taskId);
        }

        if (biz != null) {
            biz.processFailedTask(taskId);
        }
    }

    @Override
    public void onCanceled(String taskId) {
        if (manager != null) {
            manager.processCanceledTask(taskId);
        }

    }

}

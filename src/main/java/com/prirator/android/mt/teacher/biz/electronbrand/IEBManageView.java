/*
 * View side of EBManagePresenter, which reports upload success with a file id or failure.
 */
package com.prirator.android.mt.teacher.biz.electronbrand;

/**
 * 电子班牌管理视图层
 * 
 *
 */
public interface IEBManageView {

    void updateToken();

    void notifyUploading();

    void notifyUploadSuccess(String fileId);

    void notifyUploadFailed();

}

/*
 * Two native actions that page scripts can request, each keyed by an id.
 */
package com.prirator.android.mt.teacher.support.webcontent;

/**
 * 
 * 系统中js调用原生对象处理接口
 * 
 */
public interface OnJsInvokeListener {
    void openImageAlbum(String firstImgId);                    
    void playOrPause(String mediaFileId);                  
}

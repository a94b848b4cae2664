/*
 * Bridge object that page JavaScript reaches after addJavascriptInterface registers it under the
 * name Android; its one annotated method logs the image id and hands it to the listener given at
 * construction, and does nothing when that listener is null.
 */
package com.prirator.android.mt.teacher.support.webcontent;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.Serializable;

/**
 * 
 * js调用Android方法的接口<br> 接受JS调用对原生方法的调用请求<br>
 * 通过mJsInvokeListener接口真正执行JS执行的原生对象动作
 * 
 */
public class AndroidJSInterface implements Serializable {
    private OnJsInvokeListener mJsInvokeListener;

    public AndroidJSInterface(OnJsInvokeListener listener) {
        mJsInvokeListener = listener;
    }
    
    @JavascriptInterface
    public void openImageAlbum(String imgFileId) {
        Log.d("AndroidJSInterface", "js call AndroidMethod:openImageAlbum(" + imgFileId + ")");
        if(mJsInvokeListener != null) {
            mJsInvokeListener.openImageAlbum(imgFileId);
        }
    }
}

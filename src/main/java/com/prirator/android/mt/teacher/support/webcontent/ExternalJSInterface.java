/*
 * Second bridge object, registered under the name External; its one annotated method logs the
 * media id and forwards it to the listener given at construction, doing nothing when that listener
 * is null.
 */
package com.prirator.android.mt.teacher.support.webcontent;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.Serializable;

/**
 * 
 * js调用Android方法的接口
 * 接受JS调用对原生方法的调用请求
 * 通过mOnJsInvokeListener接口真正执行JS执行的原生对象动作
 * 
 */
public class ExternalJSInterface implements Serializable {
    private OnJsInvokeListener mOnJsInvokeListener;

    public ExternalJSInterface(OnJsInvokeListener l) {
        mOnJsInvokeListener = l;
    }

    @JavascriptInterface
    public void playOrPause(String mediaFileId) {
        Log.d("ExternalJsInterface", "js call AndroidMethod:playOrPause(" + mediaFileId + ")");
        if (mOnJsInvokeListener!= null) {
            mOnJsInvokeListener.playOrPause(mediaFileId);
        }
    }
    
}

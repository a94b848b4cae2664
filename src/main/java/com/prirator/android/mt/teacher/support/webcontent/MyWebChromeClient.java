/*
 * Chrome client that reads native commands from page console output. Each console message is
 * logged; warnings whose source starts with the app base URL are checked for a playOrPause: or
 * openImageAlbum: prefix, and the text after the colon is passed as the id to the listener set
 * through setOnCallJsMethodListener. Messages that match neither prefix are only logged.
 */
package com.prirator.android.mt.teacher.support.webcontent;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.prirator.android.mt.teacher.conf.APPConfiguration;

/**
 * 
 * 从JS调用Android方法时使用,核心原理是通过WebChromeClient拦截JS中的console警告消息
 * 
 */
public class MyWebChromeClient extends WebChromeClient {

    /**
     * A page asks for an action by printing a console warning that begins with one of these
     * prefixes followed directly by the id.
     */
    private static final String PLAY_AUDIO_METHOD = "playOrPause:";
    private static final String OPEN_ALBUM_METHOD = "openImageAlbum:";

    private OnJsInvokeListener mOnJsInvokeListener;
    
    public void setOnCallJsMethodListener(OnJsInvokeListener l) {
        mOnJsInvokeListener = l;
   }
    
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // 拦截安卓不合法的方法调用
        if (checkUrl(url)) {
            
        }
        // Returning false leaves the alert to WebView's default handling.
        return false;
    }
    
    final boolean checkUrl(String url) {
    	
        // A plain prefix test: any source that begins with the configured base URL is accepted.
        return url.startsWith(APPConfiguration.getFocusteachURL());
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.v("Console",
                consoleMessage.messageLevel().name() + ":" + consoleMessage.message() + "  "
                        + consoleMessage.sourceId() + " :line=" + consoleMessage.lineNumber());
        // Only WARNING-level messages are parsed as commands; other levels are just logged.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
            processJavascriptInterfaceNoFoundException(consoleMessage);
        }
        // The superclass result is returned, so the message is not marked as handled here.
        return super.onConsoleMessage(consoleMessage);

    }
    
    /**
     * 解析console警告消息中的js调用命令,并转交给对应的原生方法
     * 
     * @param consoleMessage
     */
    private void processJavascriptInterfaceNoFoundException(ConsoleMessage consoleMessage) {
        Log.v("JsMethodCallAndroid", "command=" + consoleMessage.message());
        // Messages from a source outside the base URL are ignored, even when they carry a valid
        // prefix.
        if (checkUrl(consoleMessage.sourceId())) {
            if (consoleMessage.message().startsWith(PLAY_AUDIO_METHOD)) {
                // The colon sits at index 11 of the prefix, so for playOrPause:a1 the substring
                // from 12 gives a1; an id left empty after the prefix is still passed on.
                Integer start = PLAY_AUDIO_METHOD.indexOf(':');
                String audioId = null;
                try {
                    audioId = consoleMessage.message().substring(start + 1);
                }catch (Exception e) {
                    
                }
                if (audioId != null) {
                    Log.v("JsMethodCallAndroid", "audioId=" + audioId);
                    signalPlayOrPause(audioId);
                }
            } else if (consoleMessage.message().startsWith(OPEN_ALBUM_METHOD)) {
                // Same parse with the colon at index 14: openImageAlbum:img7 yields img7.
                Integer start = OPEN_ALBUM_METHOD.indexOf(':');
                String firstImageId = null;
                try {
                    firstImageId = consoleMessage.message().substring(start + 1);
                } catch (Exception e) {
                    
                }
                if (firstImageId != null) {
                    Log.v("JsMethodCallAndroid", "firstImageId=" + firstImageId);
                    signalOpenAlbum(firstImageId);
                }
            } 
        }
    }
    
    private void signalOpenAlbum(String firstId) {
        // Without a listener the command is dropped silently.
        if (mOnJsInvokeListener != null && firstId != null) {
            mOnJsInvokeListener.openImageAlbum(firstId);
        }
    }

    private void signalPlayOrPause(String audioId) {
        if (mOnJsInvokeListener != null && audioId != null) {
            mOnJsInvokeListener.playOrPause(audioId);
        }
    }

    @Override
    @Deprecated
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

}

/*
 * Runs the native actions requested by page content: audio clicks go to the WebAudioService, and
 * album requests start DownloadImgActivity with the first image id and the full id list.
 */
package com.prirator.android.mt.teacher.support.webcontent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.DownloadImgActivity;
import com.prirator.android.mt.teacher.biz.WebAudioService;

import java.util.ArrayList;

/**
 * 通知打开目标对象帮助类<br>
 * 统一处理打开目标对象的逻辑
 * 
 */
public class OpenTargetHelper {

    public static void playOrPauseMedia(Context context, WebAudioService audioService,
            String mediaFileId) {
        // Play or pause is decided inside processClickEvent; this method only forwards the context
        // and media id to the service.
        audioService.processClickEvent(context, mediaFileId);
    }
    
    /**
     * context must be an Activity, since it is cast to set the slide-in transition; the started
     * activity receives the extras keys firstFileId and fileIds.
     */
    public static void openImageAlbum(Context context, String firstImgId, ArrayList<String> fileIds) {
        Intent it = new Intent();
        Bundle bd = new Bundle();
        bd.putString("firstFileId", firstImgId);
        bd.putStringArrayList("fileIds", fileIds);
        it.putExtras(bd);
        it.setClass(context, DownloadImgActivity.class);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_left, 0);
        context.startActivity(it);
    }
}

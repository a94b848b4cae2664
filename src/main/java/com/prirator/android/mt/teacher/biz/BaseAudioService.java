/*
 * Tracks one audio clip through download and playback with a single status value, and maps each
 * status to a UI hook that a subclass supplies. A click first resolves the unknown status -1 by
 * checking the local cache file, which starts a download when the file is absent. It then toggles
 * playback on the shared MyAudioPlayer, reports an ongoing download, or retries a failed one.
 * Downloads and player events change status only through changeStatus, which also tells the
 * optional listener. Files live in the application's audio cache as mediaFileId plus ".amr", so
 * every instance with the same id shares one file.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.MyAudioPlayer;
import com.prirator.android.mt.teacher.util.OkHttpClientRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 音频Service的基类
 */
public abstract class BaseAudioService {

    private static Logger logger = LoggerFactory.getLogger(BaseAudioService.class);
    private static final String TAG = "AudioService";

    /**
     * 状态通知
     *
     */
    public interface OnStatusChangedListener {
        public void onStatusChanged(Integer newStatus, String statusRemark);
    }
    /**
     * Only one listener is kept; setting another replaces it, and null turns notifications off.
     */
    private OnStatusChangedListener listener;

    public void setStatusChangedListener(OnStatusChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 当前状态
     */
    private Integer status = -1;

    /**
     * 处理由用户触发的点击事件, 根据音频文件,播放或者下载音频文件
     *
     * 用户触发的点击事件, 1, 文件已经下载, 开始播放; 2, 暂停播放; 3, 文件下载失败, 重新下载; 4, 文件正在下载, 什么都不做
     */
    public void processClickEvent(Context context, String mediaFileId) {
        // 防止重复点击
        if (ActivityUtil.isFastClick()) {
            // A click that ActivityUtil.isFastClick flags is ignored entirely, so it changes no
            // status and starts no download.
            return;
        }
        // 获取音频文件状态
        Integer status = getCurrentStatus();

        // 第一次初始化时, 未知状态
        if (status == -1) {
            // checkAudioFile sets NORMAL at once if the file exists, or sets DOWNLOADING before
            // its request leaves, so the status is read again and is never -1 after this step.
            checkAudioFile(mediaFileId);
            status = getCurrentStatus();
        }

        // 文件准备就绪
        if (status == STATUS_NORMAL || status == STATUS_PAUSE || status == STATUS_PLAYING) {
            playOrPauseAudio(context, mediaFileId);
        } else if (status == STATUS_DOWNLOADING) {
            // 正在下载
            onDownloading();
        } else {
            // 下载失败, 重新下载
            onError();
            // ERROR, and any value outside the five constants, lands here, so the subclass shows
            // its error state and a new download starts, which switches status to DOWNLOADING.
            downloadAudioFile(mediaFileId);
        }

    }

    /**
     * 页面的回调通知: 根据状态回调
     */
    public void processCallback() {
        // The unknown status -1 matches no case, so nothing is called until a click or
        // checkAudioFile has set a real status.
        Integer status = getCurrentStatus();

        switch (status) {
            case STATUS_PLAYING:
                onPlaying();
                break;
            case STATUS_DOWNLOADING:
                onDownloading();
                break;
            case STATUS_ERROR:
                onError();
                break;
            case STATUS_PAUSE:
                onPause();
                break;
            case STATUS_NORMAL:
                onNormal();
                break;
            default:
                // do nothing
        }
    }

    /**
     * 正在播放时回调onNormal
     *
     */
    public void reset() {
        Integer status = getCurrentStatus();
        // Only a playing clip is told to show its normal look; the status itself stays PLAYING.
        if (status == STATUS_PLAYING) {
            onNormal();
        }
    }

    /**
     * 状态: 正在下载文件
     */
    public final static int STATUS_DOWNLOADING = 0;
    /**
     * 状态: 文件可以播放(准备就绪)
     */
    public final static int STATUS_NORMAL = 1;
    /**
     * 状态: 文件播放中
     */
    public final static int STATUS_PLAYING = 2;
    /**
     * 状态: 文件下载失败
     */
    public final static int STATUS_ERROR = 3;
    /**
     * 状态: 暂停播放
     */
    public final static int STATUS_PAUSE = 4;


    /**
     * 状态值转为状态名称
     */
    public static String valueOf(Integer newStatus) {
        // The argument must not be null, because the switch unboxes it; values outside the five
        // constants return "NULL".
        String statusRemark;
        switch (newStatus) {
            case STATUS_DOWNLOADING:
                statusRemark = "STATUS_DOWNLOADING";
                break;
            case STATUS_NORMAL:
                statusRemark = "STATUS_NORMAL";
                break;
            case STATUS_PLAYING:
                statusRemark = "STATUS_PLAYING";
                break;
            case STATUS_ERROR:
                statusRemark = "STATUS_ERROR";
                break;
            case STATUS_PAUSE:
                statusRemark = "STATUS_PAUSE";
                break;
            default:
               return "NULL";
        }
        return statusRemark;
    }

    /**
     * 改变当前的状态
     */
    public void changeStatus(Integer newStatus) {
        // The field is updated before the listener runs, so a listener that calls getCurrentStatus
        // already sees the new value.
        this.status = newStatus;

        if (this.listener != null) {
            listener.onStatusChanged(newStatus, valueOf(newStatus));
        }

    }

    /***
     * 获取当前状态
     */
    public Integer getCurrentStatus() {
        return status;
    }

    /**
     * 删除音频文件
     *
     * @return 成功或失败
     */
    public boolean deleteMediaFile(String mediaFileId){
        // Status becomes ERROR before the delete is tried, so the next click downloads again even
        // when the delete fails or no file existed.
        changeStatus(STATUS_ERROR);

        // 文件存在,并且删除成功
        String filePath = getVoiceFilePath(mediaFileId);
        File voiceFile = new File(filePath);
        if (voiceFile.exists()) {
            return voiceFile.delete();
        }

        return false;
    }

    /**
     * 检查文件是否存在, 如果不存在就根据音频文件的Id,获取音频的下载地址,下载音频文件.
     */
    public void checkAudioFile(String mediaFileId) {
        File file = new File(getVoiceFilePath(mediaFileId));
        // Only the file's existence is checked, not its size or content; a file that is present is
        // taken as ready to play.
        if (!file.exists()) {
            downloadAudioFile(mediaFileId);
        }
        else {
            changeStatus(STATUS_NORMAL);
            Log.d(TAG, "音频文件存在, mediaFileId=" + mediaFileId);
        }
    }

    /***
     * 下载音频文件
     *
     * @param mediaFileId
     */
    public void downloadAudioFile(final String mediaFileId) {

        // DOWNLOADING is set before the request leaves, so a click during the download reaches
        // onDownloading instead of starting a second download.
        changeStatus(STATUS_DOWNLOADING);
        Log.d(TAG, "正在下载音频, mediaFileId=" + mediaFileId);

        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue("token", MTApplication.getModel().getEduToken()));
        params.add(new KeyValue("type", "4"));

        // The address is getUrl() plus "/" plus the id: a base of "media" and id "a1" give
        // "media/a1", with the token and type 4 sent as parameters.
        StringBuffer sb = new StringBuffer();
        sb.append(getUrl());
        sb.append("/" + mediaFileId);

        String url = sb.toString();
        OkHttpClientRequest.requestGet(url, params, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                postDownloadAudioFileFailed(mediaFileId);
            }

            @Override
            public void onResponse(Response response) throws IOException {

                // 服务器返回成功才下载
                String filePath = getVoiceFilePath(mediaFileId);
                File voiceFile = new File(filePath);
                // Any unsuccessful HTTP status counts as a failed download and writes no file.
                if (response.isSuccessful()) {
                    byte[] fileByte;
                    try {
                        // The whole body is read into memory before the file is opened, so a
                        // failed read leaves no partial file behind.
                        fileByte = response.body().bytes();
                    } catch (IOException readExp) {
                        logger.info("error occur when read media file = "
                            + readExp.getLocalizedMessage());
                        // 下载失败
                        postDownloadAudioFileFailed(mediaFileId);
                        return;
                    }

                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(voiceFile);
                        out.write(fileByte);
                        out.flush();

                        // 下载成功
                        if (voiceFile.length() > 0) {
                            changeStatus(STATUS_NORMAL);
                            Log.d(TAG, "音频下载成功, mediaFileId=" + mediaFileId);
                        } else {

                            // A zero-length file would pass checkAudioFile as ready, so it is
                            // deleted and reported as a failure.
                            if (voiceFile.exists()) {
                                voiceFile.delete();
                            }

                            // 下载失败
                            postDownloadAudioFileFailed(mediaFileId);
                        }
                    } catch (Exception ioExp) {
                        logger.info("error occur when download media file = "
                            + ioExp.getLocalizedMessage());
                        // A partly written file is removed for the same reason, so the next check
                        // downloads it again.
                        if (voiceFile.exists()) {
                            voiceFile.delete();
                        }

                        // 下载失败
                        postDownloadAudioFileFailed(mediaFileId);
                    } finally {
                        // The stream is closed on every path; an IOException from close leaves
                        // onResponse, which declares it.
                        if (out != null) {
                            out.close();
                        }
                    }
                } else {
                    // 下载失败
                    postDownloadAudioFileFailed(mediaFileId);
                }
            }
        });
    }

    /**
     * 音频文件下载失败后的操作
     */
    private void postDownloadAudioFileFailed(String mediaFileId) {
        changeStatus(STATUS_ERROR);
        Log.d(TAG, "音频下载失败, mediaFileId=" + mediaFileId);
    }

    /**
     * 是否准备好了播放的资源
     */
    private boolean isMediaFilePrepared() {
        // 状态检查
        Integer tag = status;
        // Only null, ERROR and DOWNLOADING are refused; the unknown status -1 counts as prepared,
        // as do NORMAL, PLAYING and PAUSE.
        if ( tag == null || tag == STATUS_ERROR || tag == STATUS_DOWNLOADING) {
            return false;
        }
        return true;
    }

    /**
     * 暂停音频的播放,并将音频的模式恢复
     */
    public void stopAudioPlayer() {
        // The shared player is stopped first, then the audio mode is restored through VoiceBiz,
        // and only then is this clip marked NORMAL.
        MyAudioPlayer.getInstance(MTApplication.getContext()).stopAudioPlayer();
        VoiceBiz.restoreAudioMode(); // 恢复音频模式
        changeStatus(STATUS_NORMAL);
    }

    /***
     * 播放,暂停音频
     */
    public void playOrPauseAudio(Context context, String mediaFileId) {

        // 1. 检查文件
        if (!isMediaFilePrepared()) {
            // Playback is refused while a download runs or after an error; checkAudioFile or a
            // download must bring the status back first.
            logger.info("play audio refuse : the mediaFile(" + mediaFileId + ") is "
                + this.status + ", please call checkAudioFile");
            return;
        }

        // 2. 播放, 获取音频的本地路径
        String path = getVoiceFilePath(mediaFileId);
        try {
            // An IOException is printed and dropped, and the status stays as it was.
            playOrPauseAudio(context, mediaFileId, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取音频文件的本地缓存路径
     *
     */
    public static String getVoiceFilePath(String mediaFileId) {
        // The same id always maps to the same file, so "a1" gives the cache directory plus
        // "/a1.amr", which is how a finished download is found again later.
        return MTApplication.getAudioCacheDir().getAbsolutePath() + File.separator + mediaFileId + ".amr";
    }

    /***
     * 通过音频的本地缓存路径播放音频
     *
     * @param audioPath
     * @throws java.io.IOException
     */
    private void playOrPauseAudio(Context context, String audioId, String audioPath) throws IOException {
        // A null id starts nothing. Otherwise the player's events drive status: start gives
        // PLAYING, pause gives PAUSE, end gives NORMAL, and a forced stop gives ERROR, which makes
        // the next click download the file again.
        if (audioId != null) {
            MyAudioPlayer.getInstance(context).playOrPauseAudio(audioPath, 0, new MyAudioPlayer.AudioPlayListener() {
                @Override
                public void playing(String s) {
                    // 音频开始播放状态
                    changeStatus(STATUS_PLAYING);
                    Log.d(TAG, "音频开始播放, path=" + s);
                }

                @Override
                public void playProcess(String s, long l) {
                    // 播放进度
                }

                @Override
                public void pausePlay(String s, long l) {
                    // 音频暂停状态
                    changeStatus(STATUS_PAUSE);
                    Log.d(TAG, "音频暂停播放, path=" + s);
                }

                @Override
                public void playCompleted(String s) {
                    // 音频播放结束
                    changeStatus(STATUS_NORMAL);
                    Log.d(TAG, "音频播放结束, path=" + s);
                }

                @Override
                public void forceStopPlay(String s) {
                    // 音频播放异常结束
                    changeStatus(STATUS_ERROR);
                    Log.d(TAG, "音频播放时发生异常, 强制结束, path=" + s);
                }
            });
        }
    }

    /**
     * 监听音量键处理
     *
     * @param context 上下文
     * @param keyCode 音量键值
     * @param event 按键事件
     * @param audioId 音频ID
     */
    public void monitorVolumeChange(Context context, int keyCode, KeyEvent event, String audioId){
        // Acts only with a non-empty id while status is PLAYING. Either volume key calls
        // playOrPauseAudio twice in a row, logged as pause then resume, and other keys do nothing.
        if (audioId != null && audioId.length() != 0){
            if(getCurrentStatus() == BaseAudioService.STATUS_PLAYING){
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {//音量键减
                    Log.d("voicePlay", "KEYCODE_VOLUME_DOWN");
                    playOrPauseAudio(context, audioId);
                    Log.d("voicePlay", "pause");
                    playOrPauseAudio(context, audioId);
                    Log.d("voicePlay", "resume");
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {//音量键 加
                    Log.d("voicePlay", "KEYCODE_VOLUME_UP");

                    playOrPauseAudio(context, audioId);
                    Log.d("voicePlay", "pause");
                    playOrPauseAudio(context, audioId);
                    Log.d("voicePlay", "resume");
                }
            }
        }
    }

    /**
     * 子类需要的函数
     */
    public abstract void onPlaying();

    /**
     * processClickEvent, processCallback and reset call these hooks; onError also runs just before
     * a retry download starts.
     */
    public abstract void onNormal();

    public abstract void onError();

    public abstract void onPause();

    public abstract void onDownloading();

    /**
     * 获取下载音频的服务器地址
     */
    public abstract String getUrl();

}

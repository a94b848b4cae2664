package com.prirator.android.components.mt.sdk.support.audio;

/**
 * 播放进度与结果；audioId 为 start 时给出的编号（只给路径时即路径）。
 */
public interface AudioPlayerCallback {

    void onAudioBufferingUpdated(String audioId, int percent);

    void onAudioPlayStart(String audioId);

    void onAudioPlayCompleted(String audioId);

    void onAudioSeekCompleted(String audioId);

    void onError(String audioId, int what, int extra, String message);

    void onInfo(String audioId, int what, int extra, String message);
}

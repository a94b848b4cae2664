package com.prirator.android.mt.teacher.util.audio;

/**
 * Same methods as the SDK callback used by AudioManage, but a separate type; that class uses the
 * SDK one.
 */
public interface AudioPlayerCallback {
    void onAudioBufferingUpdated(String audioId, int i);

    void onAudioPlayCompleted(String audioId);

    void onAudioSeekCompleted(String audioId);

    void onError(String audioId, int i, int i1, String s);

    void onInfo(String audioId, int i, int i1, String s);
}

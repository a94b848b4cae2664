/*
 * Playback event listener in which every event carries the audio id: buffering progress, start,
 * completion, seek completion, and error or info reports made of two codes plus a string.
 */
package com.prirator.android.components.mt.sdk.support.audio;

/**
 * What AudioPlayer tells about the audio it plays.
 */
public interface AudioPlayerCallback {
    void onAudioBufferingUpdated(String audioId, int i);

    void onAudioPlayStart(String audioId);

    void onAudioPlayCompleted(String audioId);

    void onAudioSeekCompleted(String audioId);

    void onError(String audioId, int i, int i1, String s);

    void onInfo(String audioId, int i, int i1, String s);
}

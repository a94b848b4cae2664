/*
 * Callback that a recorder reports to, always with the audio id: preparation success, errors as
 * either two codes or a Throwable, completion with file and time range, and sampled decibel
 * levels.
 */
package com.prirator.android.components.mt.sdk.support.audio;

import java.io.File;

public interface AudioCaptureCallback {
    public void onPrepareSuccessful(String audioId);

    public void onError(String audioId, int what, int extra);

    /**
     * 录制出错
     */
    public void onError(String audioId, Throwable e);

    /**
     * 正常录制完成
     *
     * @param audioId   音频id
     * @param filePath  音频文件
     */
    public void onAudioComplete(String audioId, File filePath, long timeStart, long timeEnd);

    public void onSamplingOfDB(String audioId, int index, double samplingOfDB);
}

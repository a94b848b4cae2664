package com.prirator.android.components.mt.sdk.support.audio;

import java.io.File;

/**
 * 录音进度与结果
 */
public interface AudioCaptureCallback {

    void onPrepareSuccessful(String audioId);

    /** MediaRecorder 报告的错误 */
    void onError(String audioId, int what, int extra);

    void onError(String audioId, Throwable e);

    /** startTime / completeTime：开始与结束录音的时刻（毫秒） */
    void onAudioComplete(String audioId, File file, long startTime, long completeTime);

    /** 音量采样：baseAmplitude 为计算分贝的参考振幅，db = 20·log10(振幅 / baseAmplitude) */
    void onSamplingOfDB(String audioId, int baseAmplitude, double db);
}

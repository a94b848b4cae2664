/*
 * Fixed settings that AudioCapture reads on each start: the AMR band, the callback for every
 * event, and whether and how often to sample volume.
 */
package com.prirator.android.components.mt.sdk.support.audio;

/**
 * 录音设置
 */
public class AudioCaptureConfig {

    /** true 用宽带 AMR（16 kHz），false 用窄带 AMR（8 kHz） */
    private final boolean wideBand;
    private final AudioCaptureCallback callback;
    /** 录音时是否定时采样音量 */
    private final boolean samplingOfDB;
    /** 音量采样间隔（毫秒） */
    private final int samplingInterval;

    /**
     * samplingInterval is used only when samplingOfDB is true and must then be positive, or start
     * fails and reports onError.
     */
    public AudioCaptureConfig(boolean wideBand, AudioCaptureCallback callback, boolean samplingOfDB, int samplingInterval) {
        this.wideBand = wideBand;
        this.callback = callback;
        this.samplingOfDB = samplingOfDB;
        this.samplingInterval = samplingInterval;
    }

    public boolean isWideBand() {
        return wideBand;
    }

    public AudioCaptureCallback getCallback() {
        return callback;
    }

    public boolean isSamplingOfDB() {
        return samplingOfDB;
    }

    public int getSamplingInterval() {
        return samplingInterval;
    }
}

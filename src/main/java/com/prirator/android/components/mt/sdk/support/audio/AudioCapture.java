/*
 * Records microphone audio to a file as narrow-band or wide-band AMR, as the config selects, and
 * reports each stage through the config's callback. start sets up and starts a MediaRecorder and,
 * when dB sampling is on, schedules sample on a single-thread executor. stop, the max-duration
 * listener and the error listener all end the recording through release. The methods that touch
 * the recorder are synchronized on this object, so sample, the listeners and callers never use it
 * at the same time.
 */
package com.prirator.android.components.mt.sdk.support.audio;

import android.media.MediaRecorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 用 MediaRecorder 录一段 AMR 语音到文件；可设最长时长，到时自动结束。
 */
public class AudioCapture {
    private static final Logger logger = LoggerFactory.getLogger(AudioCapture.class);

    /** 分贝计算的参考振幅 */
    private static final int BASE_AMPLITUDE = 1;

    private final AudioCaptureConfig config;
    /**
     * Created on the first sampled start and shut down by every release, so each sampled recording
     * gets a new executor.
     */
    private ScheduledExecutorService sampler;
    private MediaRecorder recorder;
    private ScheduledFuture<?> sampling;
    private String audioId;
    private File file;
    private long startTime;

    public AudioCapture(AudioCaptureConfig config) {
        this.config = config;
    }

    /**
     * Starts recording into file; a recording still running is finished first.
     */
    public synchronized void start(final String audioId, File file, int maxDuration, TimeUnit unit) {
        // Stopping before the fields below are overwritten lets the earlier recording complete
        // with its own id and file.
        if (recorder != null) {
            stop();
        }
        final AudioCaptureCallback callback = config.getCallback();
        this.audioId = audioId;
        this.file = file;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (config.isWideBand()) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            recorder.setOutputFile(file.getAbsolutePath());
            // For example 60 SECONDS becomes 60000 ms; when that is reached the info listener
            // calls stop, so a capped recording completes like a normal one.
            recorder.setMaxDuration((int) unit.toMillis(maxDuration));
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stop();
                    }
                }
            });
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    // release comes first, so a start called from the error handler finds no
                    // recorder and does not try to stop the failed one.
                    release();
                    callback.onError(audioId, what, extra);
                }
            });
            recorder.prepare();
            // Sent after prepare but before start; if start then throws, the catch follows this
            // with onError.
            callback.onPrepareSuccessful(audioId);
            recorder.start();
            startTime = System.currentTimeMillis();
            if (config.isSamplingOfDB()) {
                if (sampler == null) {
                    sampler = Executors.newSingleThreadScheduledExecutor();
                }
                // The interval is both the first delay and the period; a non-positive one makes
                // scheduleAtFixedRate throw, which the catch turns into release and onError.
                sampling = sampler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        sample(audioId);
                    }
                }, config.getSamplingInterval(), config.getSamplingInterval(), TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            logger.warn("audio capture {} failed to start", audioId, e);
            release();
            callback.onError(audioId, e);
        }
    }

    private synchronized void sample(String id) {
        // A run that was already waiting for the lock when release ran finds the recorder gone and
        // does nothing.
        if (recorder == null) {
            return;
        }
        int amplitude = recorder.getMaxAmplitude();
        // getMaxAmplitude gives the peak since its previous call, so each sample covers one
        // interval; amplitude 1000 gives 20 * log10(1000) = 60 dB, and 0 or 1 gives 0.
        double db = amplitude > BASE_AMPLITUDE ? 20 * Math.log10((double) amplitude / BASE_AMPLITUDE) : 0;
        config.getCallback().onSamplingOfDB(id, BASE_AMPLITUDE, db);
    }

    /**
     * Finishes the recording and reports the file; does nothing when not recording.
     */
    public synchronized void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            long completeTime = System.currentTimeMillis();
            release();
            config.getCallback().onAudioComplete(audioId, file, startTime, completeTime);
        } catch (RuntimeException e) {
            // stop() right after start() throws: nothing usable was recorded
            release();
            config.getCallback().onError(audioId, e);
        }
    }

    /**
     * Each resource is freed only when present and then set to null, so repeated calls from stop,
     * the listeners and start's catch do no harm.
     */
    private synchronized void release() {
        if (sampling != null) {
            sampling.cancel(false);
            sampling = null;
        }
        if (sampler != null) {
            sampler.shutdown();
            sampler = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}

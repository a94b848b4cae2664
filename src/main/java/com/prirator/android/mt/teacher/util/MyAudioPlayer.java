/*
 * Plays one voice recording at a time through the shared AudioPlayer from MTApplication and
 * reports state to an AudioPlayListener. playOrPauseAudio is the entry point: the path in
 * mPlayingPath is paused or resumed, and any other path starts fresh. While it plays, a Timer adds
 * 250 ms to mPlayedLength every 250 ms and reports it through playProcess until it reaches the
 * duration. Pause, stop, error and completion all cancel that timer and reset the shared state.
 */
package com.prirator.android.mt.teacher.util;

import android.content.Context;
import android.media.AudioManager;

import com.prirator.android.components.mt.sdk.support.audio.AudioPlayer;
import com.prirator.android.components.mt.sdk.support.audio.AudioPlayerCallback;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.VoiceBiz;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 单例音频播放器，支持开启定时器（让UI动态显示录音的播放进度）<br/>
 */
public class MyAudioPlayer {

    /**
     * Created on the first getInstance call; later calls ignore their Context.
     */
    private static MyAudioPlayer myAudioPlayer;
    private Context mContext;
    private AudioPlayer mAudioPlayer;
    /**
     * Empty means nothing is tracked, so equals never matches a non-empty path.
     */
    private String mPlayingPath = "";
    /**
     * Position in ms saved by pausePlayAudio for seekTo on resume; -1 when nothing is paused.
     */
    private int mPlayingPos = -1;
    private long mPlayedLength = 0;
    private Timer mTimer;
    private TimerTask mTimerTask;

    private MyAudioPlayer(Context context) {
        mContext = context.getApplicationContext();
        mAudioPlayer = MTApplication.getAudioPlayer();
    }

    public static MyAudioPlayer getInstance(Context context) {
        if (myAudioPlayer == null) {
            myAudioPlayer = new MyAudioPlayer(context);
        }
        return myAudioPlayer;
    }

    /**
     * 开启定时器，定时更新相关正在播放录音的文件播放进度
     *
     * @param sum
     */
    private void doTimer(final long sum, int startPos, final String path, final AudioPlayListener listener) {
        if (listener != null) {
            // cancelTimer zeroes mPlayedLength, so startPos is the only prior progress. Example:
            // resuming at 3000 with sum 10000 reports 3250, 3500 and so on, and the timer cancels
            // itself on reaching 10000.
            cancelTimer();
            mPlayedLength += startPos;
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    mPlayedLength += 250;
                    if (mPlayedLength >= sum) {
                        cancelTimer();
                    } else {
                        if (listener != null) {
                            listener.playProcess(path, mPlayedLength);
                        }
                    }
                }
            };
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 250);
        }
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        // Every caller of cancelTimer therefore also resets the reported progress.
        mPlayedLength = 0;
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 给播放路径赋空值
     */
    private void setPlayingPathNull() {
        mPlayingPath = "";
        mPlayedLength = 0;
        mPlayingPos = -1;
    }

    /**
     * 设置播放路径
     *
     * @param path
     */
    private void setPlayingPath(String path) {
        mPlayingPath = path;
        mPlayingPos = -1;
        mPlayedLength = 0;
    }

    /**
     * 1、点击播放录音，进行播放<br/>
     * 2、预览消息时，录音处于播放状态，点击，进行播放或暂停<br/>
     * 3、录音播放中，点击其他播放中或者待播放状态的录音，立即停止当前播放的录音，并播放被点击的录音<br/>
     * <br/>
     *
     * @param path            文件路径
     * @param defaultDuration 该音频文件时长（单位：秒）
     * @param listener
     */
    public void playOrPauseAudio(final String path, int defaultDuration, final AudioPlayListener listener) {

        if (StringUtils.isEmpty(path)) {
            setPlayingPathNull();
        } else {
            // defaultDuration is in seconds, so 12 becomes 12000 ms; zero or less falls back to
            // the file length measured by VoiceBiz.
            int defaultDurationMs = defaultDuration * 1000;
            final int duration = defaultDurationMs <= 0
                    ? Math.round(VoiceBiz.getVoiceDuration(new File(path)))
                    : defaultDurationMs;
            if (mPlayingPath.equals(path)) {
                // 在当前录音播放的情况下被调用
                if (mAudioPlayer.isPlaying()) {
                    // 若当前正在播放录音，则暂停播放
                    pausePlayAudio();
                    if (listener != null) {
                        listener.pausePlay(path, mPlayingPos);
                    }
                } else {
                    // 当前录音处于暂停状态
                    if (listener != null) {
                        listener.playing(path);
                    }
                    mAudioPlayer.seekTo(mPlayingPos);
                    VoiceBiz.setAudioMode(mContext);
                    mAudioPlayer.resume();
                    doTimer(duration, mPlayingPos, path, listener);
                }
            } else {
                // 当前播放的录音并非被点击的录音 或 之前未曾播放过录音
                setPlayingPath(path);
                try {
                    VoiceBiz.setAudioMode(mContext);
                    mAudioPlayer.start(path, false, AudioManager.STREAM_MUSIC, new AudioPlayerCallback() {
                        @Override
                        public void onInfo(String audioId, int what, int extra, String msg) {
                        }

                        @Override
                        public void onError(String audioId, int what, int extra, String msg) {
                            if (listener != null) {
                                listener.forceStopPlay(audioId);
                            }
                            stopAudioPlayer();
                            cancelTimer();
                        }

                        @Override
                        public void onAudioPlayStart(String s) {
                            if (listener != null) {
                                // Progress counting starts only once playback actually begins,
                                // from offset 0.
                                doTimer(duration, 0, path, listener);
                            }
                        }

                        @Override
                        public void onAudioPlayCompleted(String audioId) {
                            if (listener != null) {
                                listener.playCompleted(audioId);
                            }
                            // Clearing the path makes the next click on this recording start it
                            // anew rather than resume it.
                            setPlayingPathNull();
                            cancelTimer();
                        }

                        @Override
                        public void onAudioSeekCompleted(String s) {
                        }

                        @Override
                        public void onAudioBufferingUpdated(String s, int i) {
                        }
                    });
                    if (listener != null) {
                        listener.playing(path);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.forceStopPlay(path);
                    }
                    stopAudioPlayer();
                    e.printStackTrace();
                    cancelTimer();
                }
            }
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayAudio() {
        mAudioPlayer.pause();
        // Reading the position after pausing lets a resume continue from the same spot.
        mPlayingPos = mAudioPlayer.getCurrentPosition();
        cancelTimer();
    }

    /**
     * 停止播放
     */
    public void stopAudioPlayer() {
        mAudioPlayer.stop();
        setPlayingPathNull();
        cancelTimer();
    }

    public interface AudioPlayListener {

        void playing(String path);

        void playProcess(String path, long playedLength);

        void playCompleted(String msgId);

        void pausePlay(String path, long pos);

        void forceStopPlay(String msgId);
    }

}

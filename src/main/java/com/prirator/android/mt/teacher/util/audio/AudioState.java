package com.prirator.android.mt.teacher.util.audio;

/**
 * NONE is only the state before the first play.
 */
public enum AudioState {
    PLAY_ING, // 播放中
    PAUSE,    // 暂停
    STOP,     // 停止
    PLAY_FINISHED,  // 播放完成
    NONE;     // 默认状态
}

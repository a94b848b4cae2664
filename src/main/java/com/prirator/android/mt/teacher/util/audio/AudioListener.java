/*
 * Outcome events that AudioManage sends to each registered listener, keyed by file path.
 */
package com.prirator.android.mt.teacher.util.audio;

public interface AudioListener {
    /**播放完成*/
    void onPlayCompletion(String path);

    /**播放停止*/
    void onPlayStop(String path);

    /**播放错误*/
    void onPlayError(String path);

}

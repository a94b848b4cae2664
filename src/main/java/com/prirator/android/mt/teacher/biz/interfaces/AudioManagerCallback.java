/*
 * Callback for the audio playback state of a row in AssignmentReplyListAdapter. Each method gets
 * the row's ViewHolder, its list position and the message id and URL of the clip, so an
 * implementer can update that one row; the progress method also carries the current playback
 * position.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

import com.prirator.android.mt.teacher.adapter.AssignmentReplyListAdapter;

public interface AudioManagerCallback {
    void onAudioDownloading(AssignmentReplyListAdapter.ViewHolder holder, int position, String msgId, String url);
    void onAudioNormal(AssignmentReplyListAdapter.ViewHolder holder, int position, String msgId, String url);
    void onAudioPause(AssignmentReplyListAdapter.ViewHolder holder, int position, String msgId, String url);
    void onAudioPlaying(AssignmentReplyListAdapter.ViewHolder holder, int position, String msgId, String url);
    void onAudioPlayingProgressUpdate(AssignmentReplyListAdapter.ViewHolder holder, int position, long currentPosition, String msgId, String url);
    void onAudioStop(AssignmentReplyListAdapter.ViewHolder holder, int position, String msgId, String url);
    void onAudioError(AssignmentReplyListAdapter.ViewHolder holder, int position, String msgId, String url);
}

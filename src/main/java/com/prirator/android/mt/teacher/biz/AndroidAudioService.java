/*
 * Binds a base audio player to one row of audio views. Each playback-state callback shows or hides
 * the container, the error icon and the spinning download icon, and starts or stops the frame
 * animation on the duration label's left drawable. The row is tied to a media file id, and click
 * and volume-key handling are passed to the base class with that id. exit stops both animations
 * and the player.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;

import java.io.File;

/**
 * Audio Service for the Android Client.
 */
public class AndroidAudioService extends BaseAudioService {
    private LinearLayout llAudioContainer;
    private ImageView ivAudioError;
    private ImageView ivDownloading;
    private TextView tvAudioTime;
    private String mediaFileId;
    private Integer position;

    private AnimationDrawable animation;

    /**
     * Constructor function.
     * 
     * @param llAudioContainer
     * @param tvAudioTime
     * @param ivAudioError
     * @param ivDownloading
     */
    public AndroidAudioService(LinearLayout llAudioContainer, TextView tvAudioTime, ImageView ivAudioError, ImageView ivDownloading) {
        this.llAudioContainer = llAudioContainer;
        this.tvAudioTime = tvAudioTime;
        this.ivAudioError = ivAudioError;
        this.ivDownloading = ivDownloading;
        initAnimation();
    }

    public String getMediaFileId() {
        return mediaFileId;
    }

    public void setMediaFileId(String mediaFileId) {
        this.mediaFileId = mediaFileId;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Uses the stored mediaFileId, so setMediaFileId must be called first.
     */
    public void processClickEvent(Context context) {
        processClickEvent(context, mediaFileId);
    }

    public void monitorVolumeChange(Context context, int keyCode, KeyEvent event) {
        monitorVolumeChange(context, keyCode, event, mediaFileId);
    }

    /**
     * Show the duration of the local voice file in seconds.
     */
    public void setMediaSecond() {
        File file = new File(getVoiceFilePath(mediaFileId));
        if (file.exists()) {
            int second = Math.round(VoiceBiz.getVoiceDuration(file) / 1000.0f);
            if (tvAudioTime != null) {
                tvAudioTime.setText(getAudioTimeString(second));
            }
        }
    }

    @Override
    public void onNormal() {
        // onNormal and onPause differ only in the code given to changeStatus; both stop the
        // spinner and reset the frame animation.
        changeStatus(1);
        ivDownloading.clearAnimation();
        stopAnimation();
        llAudioContainer.setVisibility(View.VISIBLE);
        ivAudioError.setVisibility(View.GONE);
        ivDownloading.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        changeStatus(4);
        ivDownloading.clearAnimation();
        stopAnimation();
        llAudioContainer.setVisibility(View.VISIBLE);
        ivAudioError.setVisibility(View.GONE);
        ivDownloading.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        ivDownloading.clearAnimation();
        llAudioContainer.setVisibility(View.VISIBLE);
        ivAudioError.setVisibility(View.VISIBLE);
        ivDownloading.setVisibility(View.GONE);
        changeStatus(3);
    }

    @Override
    public void onDownloading() {
        llAudioContainer.setVisibility(View.VISIBLE);
        ivAudioError.setVisibility(View.GONE);
        ivDownloading.setVisibility(View.VISIBLE);

        changeStatus(0);

        // Clearing first restarts the rotation from its beginning each time a download state is
        // entered.
        ivDownloading.clearAnimation();
        ivDownloading.startAnimation(AnimationUtils.loadAnimation(MTApplication.getContext(), R.anim.loading_rote));
    }

    /**
     * Stops the spinner, the frame animation and the player together.
     */
    public void exit() {
        ivDownloading.clearAnimation();
        stopAnimation();
        stopAudioPlayer();
    }

    @Override
    public void onPlaying() {
        startAnimation();
    }

    private void initAnimation() {
        Drawable drawableLeft = tvAudioTime.getCompoundDrawables()[0];
        animation = (AnimationDrawable) drawableLeft;
    }

    private void startAnimation() {
        if (animation != null && !animation.isRunning()) {
            animation.start();
        }
    }

    private void stopAnimation() {
        if (animation != null && animation.isRunning()) {
            animation.stop();
            // Going back to frame 0 makes a stopped icon show its first frame rather than wherever
            // playback left it.
            animation.selectDrawable(0);
        }
    }

    private String getAudioTimeString(int second) {
        // Appends a closing quotation mark to the number, so 5 is shown as 5”.
        return String.valueOf(second) + "”";
    }

    @Override
    public String getUrl() {
        return APPConfiguration.getDownloadVoiceURL();
    }
}

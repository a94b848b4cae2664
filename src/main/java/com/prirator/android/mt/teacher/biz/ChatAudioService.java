/*
 * Drives hold-to-talk voice input for a chat bar. opAudio switches the bar between text and audio
 * mode. A long press on the audio input view starts recording into an .amr file in the audio cache
 * directory and shows a prompt toast; releasing or cancelling the touch stops it. While recording,
 * run reschedules itself every second through TaskUtil for as long as audioRunning holds. Capture
 * callbacks turn loudness into one of four EventBus events, and on completion the file is sent
 * with its rounded duration and the bar mode is toggled again.
 */
package com.prirator.android.mt.teacher.biz;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prirator.android.components.mt.sdk.support.audio.AudioCapture;
import com.prirator.android.components.mt.sdk.support.audio.AudioCaptureCallback;
import com.prirator.android.components.mt.sdk.support.audio.AudioCaptureConfig;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.view.toast.FreedomToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 聊天音频操作Service
 */
public class ChatAudioService extends AbstractChatSendService implements
        View.OnLongClickListener, View.OnTouchListener, Runnable,
        AudioCaptureCallback {
    /**
     * One capture instance is reused for every recording, and its config receives this service.
     */
    private AudioCapture capture = new AudioCapture(new AudioCaptureConfig(false, this, true, 100));
    /**
     * Set by a long press and cleared by touch up or cancel; it also stops the one-second run
     * loop.
     */
    private boolean audioRunning = false;
    /**
     * True while the bar shows audio input; it is flipped only after the views have been switched.
     */
    private boolean onAudio = false;

    private View inputText;
    private View opEmotion;
    private View inputAudio;
    private ImageView opAudio;
    private View audioPrompt;
    private FreedomToast audioPromptToast;
    public ChatAudioService(View inputText, View opEmotion, View inputAudio, ImageView opAudio, View audioPrompt, FreedomToast audioPromptToast) {
        this.inputText = inputText;
        this.opEmotion = opEmotion;
        this.inputAudio = inputAudio;
        this.opAudio = opAudio;
        this.audioPrompt = audioPrompt;
        this.audioPromptToast = audioPromptToast;
    }

    /**
     * 处理音频
     */
    public void opAudio() {
        // Each call goes to the other mode, so two calls in a row restore the original bar.
        if (onAudio) {
            reset();
        } else {
            toAudio();
        }
        onAudio = !onAudio;
    }

    /**
     * 点击语音，切换为音频输入
     */
    private void toAudio() {
        inputText.setVisibility(View.GONE);
        opEmotion.setVisibility(View.GONE);
        inputAudio.setVisibility(View.VISIBLE);

        opAudio.setImageResource(R.drawable.common_bt_keyboard_inputbar_normal);
    }

    /**
     * 恢复初始状态
     */
    private void reset() {
        inputText.setVisibility(View.VISIBLE);
        opEmotion.setVisibility(View.VISIBLE);
        inputAudio.setVisibility(View.GONE);
        opAudio.setImageResource(R.drawable.common_bt_voice_inputbar_normal);
        audioPromptToast.cancel();
    }

    @Override
    public void run() {
        if (audioRunning) {
            audioInput();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        boolean tag = false;
        if (view.getId() == R.id.chat_input_audio) {
            audioRunning = true;
            String audioId = IDGenerator.getLocalMessageId();
            // The recording is capped at one minute, and the file is named after the generated
            // local message id.
            capture.start(audioId, new File(MTApplication.getAudioCacheDir(), audioId + ".amr"), 1, TimeUnit.MINUTES);
            // Cancelling before showing replaces a toast that is still on screen instead of
            // stacking a second one.
            audioPromptToast.cancel();
            // 127 is about half of the 0–255 alpha range, so the prompt background is half
            // transparent.
            audioPrompt.getBackground().setAlpha(127);
            audioPromptToast.show();
            // Starts the self-rescheduling tick loop that lasts until audioRunning is cleared.
            audioInput();
            // Returning true consumes the long click.
            tag = true;
        }
        return tag;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean tag = false;
        if (v.getId() == R.id.chat_input_audio) {
            // ACTION_DOWN returns false so the view still detects the long press; up and cancel
            // stop a running capture, and other actions such as moves are consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (audioRunning) {
                        audioRunning = false;
                        capture.stop();
                        audioPromptToast.cancel();
                    }
                    v.setPressed(false);
                    tag = true;
                    break;
                default:
                    tag = true;
                    break;
            }
        }
        return tag;
    }

    // =========================== implements in AudioCaptureCallback =========================

    @Override
    public void onError(String audioId, int audioCapture, int rawData) {

    }

    @Override
    public void onError(String audioId, Throwable e) {

    }

    @Override
    public void onAudioComplete(String audioId, File file, long audioTime, long completeTime) {
        // The duration is the time difference divided by 1000 and rounded, so a difference of 2600
        // sends 3 and 1400 sends 1.
        sendAudioMessage(file.getAbsolutePath(), Math.round((completeTime - audioTime) / 1000f));
        // Toggles the bar mode again after the message has been handed off.
        opAudio();
    }

    /**
     * 回调声音分贝
     */
    @Override
    public void onSamplingOfDB(String audioId, int BaseDbOf1Gain, double db) {
        Log.e("audio-db", db + "");
        // Four bands: below 50 gives AUDIO_DB_0, 50 up to 70 gives 1, 70 up to 85 gives 2, and 85
        // or more gives 3. For example, 72 posts AUDIO_DB_2.
        if (db < 50) {
            EventBus.getDefault().post(Event.AUDIO_DB_0);
        } else if (db < 70) {
            EventBus.getDefault().post(Event.AUDIO_DB_1);
        } else if (db < 85) {
            EventBus.getDefault().post(Event.AUDIO_DB_2);
        } else {
            EventBus.getDefault().post(Event.AUDIO_DB_3);
        }
    }

    @Override
    public void onPrepareSuccessful(String audioId) {

    }

    private void audioInput() {
        // Runs this object once after one second; run calls back here while audioRunning is true,
        // which forms a loop.
        TaskUtil.schedule(this, 1, TimeUnit.SECONDS);
    }

}

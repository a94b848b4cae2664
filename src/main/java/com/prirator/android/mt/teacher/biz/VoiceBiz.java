/*
 * Switches the app-wide AudioManager between speaker and earpiece playback for voice recordings,
 * puts it back afterwards, and reads a recording's length. setAudioMode picks the route from the
 * saved receiver.mode setting and saves the music volume. restoreAudioMode turns the speaker and
 * normal mode back on and writes that volume back once. The saved volume and the manager are
 * static, so every caller shares them.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.util.ActivityManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 播放录音时修改音频输出模式
 */
public class VoiceBiz {

    /**
     * -1 means no volume is saved, so restoreAudioMode leaves the music volume alone.
     */
    private static int defaultMusicVolume = -1 ;
    private static AudioManager am = (AudioManager) MTApplication.getContext().getSystemService(
            Context.AUDIO_SERVICE);

    /**
     * The saved volume is reset to -1 after being written back, so a second call changes only the
     * speaker and the mode.
     */
    public static void restoreAudioMode() {

            am.setSpeakerphoneOn(true);
            am.setMode(AudioManager.MODE_NORMAL);
            if(defaultMusicVolume != -1){
                int i = defaultMusicVolume >= 0 ? defaultMusicVolume
                        : 10;
                am.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                defaultMusicVolume = -1;
            }

    }

    /**
     * The setting defaults to false, which means speaker playback.
     */
    public static void setAudioMode(Context context) {
        try {
                /* 切换成听筒对象播放语音 */
            boolean changeMode = SettingsAppBiz.getSharedSettingMode(context,
                    "receiver.mode", false);


            Activity activity = ActivityManager.getInstance().getLastActivity();
            Log.i("AudioMode",String.valueOf(changeMode));

            if (changeMode) {
                am.setSpeakerphoneOn(false);
                if(activity != null ) {
                     activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                }
                // When the earpiece is used, the music volume is still captured, since
                // restoreAudioMode writes it back to the music stream.
                defaultMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                // From API 21 communication mode is used, and the hidden force-use route is also
                // set. Older versions use in-call mode.
                if (Build.VERSION.SDK_INT >= 21) {
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    setModeInCall();
                } else {
                    am.setMode(AudioManager.MODE_IN_CALL);
                }
            } else {
                am.setMode(AudioManager.MODE_NORMAL);
                am.setSpeakerphoneOn(true);
                defaultMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            // Blocks the calling thread for 200 ms before logging the resulting mode.
            Thread.sleep(200);
            Log.i("AudioMode_mode",String.valueOf(am.getMode()));
        } catch (Exception e) {
            // Any failure, including an interrupted sleep, falls back to speaker and normal mode.
            restoreAudioMode();
        }
    }

    // 通过反射调用隐藏的 AudioSystem.setForceUse
    private static void setModeInCall() {
        // Reads the static int fields FOR_COMMUNICATION and FORCE_HEADPHONES from the hidden
        // AudioSystem class and passes them to its static setForceUse. Because the fields are
        // static, the object given to getInt is ignored. Any reflection failure is only printed.
        try {
            String workerClassName = "android.media.AudioSystem";

            Class workerClass = Class.forName(workerClassName);

            Method mSetMethod = workerClass.getDeclaredMethod("setForceUse", int.class, int.class);
            mSetMethod.setAccessible(true);
            Field usageField = workerClass.getField("FOR_COMMUNICATION");
            int usage = usageField.getInt(workerClass);
            Field configField = workerClass.getField("FORCE_HEADPHONES");
            int config = configField.getInt(workerClass);
            mSetMethod.invoke(null, new Integer(usage), new Integer(config));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 根据文件的路径获取音频的时长
     * @param voiceFile
     */
    public static int getVoiceDuration(File voiceFile){
        // The length is in milliseconds and capped at 300000, which is five minutes, so a 312000
        // ms file reports 300000. If MediaPlayer.create returns null or the file is null, the
        // exception is caught and 0 is returned.
        try {
            MediaPlayer player = MediaPlayer.create(ActivityManager.getInstance().getLastActivity(), Uri.fromFile(voiceFile.getAbsoluteFile()));
            int duration = player.getDuration();
            Log.d("duration:",""+duration);
            if(duration >= 300000){
                duration = 300000;
            }
            player.reset();
            player.release();
            Log.i("voice_record","duration = " + String.valueOf(duration));
            return duration;
        } catch (Exception e) {
           return 0;
        }
    }
}

/*
 * Plays one audio file at a time through a single AudioPlayer and passes stop, completion and
 * error events on to registered AudioListeners. play first stops whatever was current, which
 * notifies the listeners of that path. It then records the new path and PLAY_ING, picks earpiece
 * or speaker routing from a stored setting, and starts the player with a callback that maps
 * completion and error back to the listeners. mCurrentPath and mCurrentState are shared by play,
 * the notify methods and the isPlaying and stopPlay checks. Media ids map to .amr files in the
 * application's audio cache directory.
 */
package com.prirator.android.mt.teacher.util.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.prirator.android.components.mt.sdk.support.audio.AudioPlayer;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.SettingsAppBiz;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.GeneralUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**语音处理管理类*/
public class AudioManage {
    private final static String TAG = AudioManage.class.getSimpleName();

    /**
     * Created when the class loads, so MTApplication.getContext() must already work by then; the
     * constructor is public, and any other instance gets its own player and listener list.
     */
    private static AudioManage instance = new AudioManage();

    private AudioState mCurrentState = AudioState.NONE;
    /**
     * Empty until the first play and never cleared afterwards, so after a stop it still holds the
     * last path.
     */
    private String mCurrentPath = "";
    private List<AudioListener> mListeners = new ArrayList<AudioListener>();
    private AudioManager mAudioManage;
    private AudioPlayer mPlayer;

    public static AudioManage getInstance() {
        return instance;
    }

    public AudioManage() {
        mAudioManage = (AudioManager) MTApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        mPlayer = new AudioPlayer(MTApplication.getContext());
    }

    public void play(final String path) {
        try {
            // This has to come before the state is set, because notifyPlayStop sets STOP.
            // Listeners get onPlayStop for the previous path even if it had already finished.
            stopCurrentPlaying();

            this.mCurrentPath = path;
            mCurrentState = AudioState.PLAY_ING;

            // Changes AudioManager routing before start, and its result is passed to the player.
            int playMode = checkPlayMode();

            // The callback reports the path given to this call, not whatever mCurrentPath holds
            // when the event arrives.
            mPlayer.start(path, false, playMode, new com.prirator.android.components.mt.sdk.support.audio.AudioPlayerCallback() {
                @Override
                public void onAudioBufferingUpdated(String s, int i) {
                    System.out.println("onAudioBufferingUpdateds = [" + s + "], i = [" + i + "]");
                }

                @Override
                public void onAudioPlayStart(String s) {

                }

                @Override
                public void onAudioPlayCompleted(String s) {
                    System.out.println("onAudioPlayCompleteds = [" + s + "]");
                    // Sets PLAY_FINISHED, so isPlaying turns false.
                    notifyPlayCompleted(path);
                }

                @Override
                public void onAudioSeekCompleted(String s) {
                    System.out.println("onAudioSeekCompleteds = [" + s + "]");
                }

                @Override
                public void onError(String s, int i, int i1, String s1) {
                    System.out.println("onError s = [" + s + "], i = [" + i + "], i1 = [" + i1 + "], s1 = [" + s1 + "]");
                    notifyPlayError(path);
                }

                @Override
                public void onInfo(String s, int i, int i1, String s1) {
                    System.out.println("onInfos = [" + s + "], i = [" + i + "], i1 = [" + i1 + "], s1 = [" + s1 + "]");
                }
            });
        } catch (IOException e) {
            // A failed start reaches listeners as onPlayStop, not onPlayError.
            e.printStackTrace();
            notifyPlayStop(path);
            mCurrentState = AudioState.STOP;
        }
    }

    public void playWithId(final String id) {
        play(getPath(id));
    }

    private void stopCurrentPlaying() {

        // Called whether or not anything is playing.
        mPlayer.stop();
        if (GeneralUtils.isNotNullOrEmpty(mCurrentPath)) {
            notifyPlayStop(mCurrentPath);
        }
    }

    /**
     * The state changes only after every listener has run, so a listener that calls isPlaying
     * still sees the old state.
     */
    private void notifyPlayError(String path) {
        for (AudioListener amlistener : mListeners) {
            amlistener.onPlayError(path);
        }
        mCurrentState = AudioState.STOP;
    }

    private void notifyPlayStop(String path) {
        for (AudioListener amlistener : mListeners) {
            amlistener.onPlayStop(path);
        }
        mCurrentState = AudioState.STOP;
    }

    private void notifyPlayCompleted(String path) {
        for (AudioListener amlistener : mListeners) {
            amlistener.onPlayCompletion(path);
        }
        mCurrentState = AudioState.PLAY_FINISHED;
    }

    /**
     * True only for the last played path while the state is PLAY_ING; a null path throws
     * NullPointerException.
     */
    public boolean isPlaying(String path){
        return path.equals(mCurrentPath) && mCurrentState == AudioState.PLAY_ING;
    }

    public boolean isPlayingWithId(String mediaId){
        String path = getPath(mediaId);
        return path.equals(mCurrentPath) && mCurrentState == AudioState.PLAY_ING;
    }

    /**
     * Unlike stopCurrentPlaying, no listener is told.
     */
    public void stopPlay(){
        mCurrentState = AudioState.STOP;
        mPlayer.stop();
    }

    /**
     * Sets mCurrentState to STOP when the path matches, so isPlaying reports false afterwards.
     */
    public void stopPlay(String path){
        // Any other path is ignored, and listeners are not told.
        if(path.equals(mCurrentPath)){
            mCurrentState = AudioState.STOP;
            mPlayer.stop();
        }
    }

    public String getPath(String mediaId){
        // Example: mediaId "abc" gives the cache directory path followed by the separator and
        // "abc.amr"; whether the file exists is not checked.
        return MTApplication.getAudioCacheDir().getAbsolutePath() + File.separator + mediaId + ".amr";
    }

    @Deprecated
    public void pausePlay(){
        // isPlaying reports false while paused; this class has no resume.
        mCurrentState = AudioState.PAUSE;
        mPlayer.pause();
    }

    /**
     * Duplicates are kept, so a listener added twice receives each event twice.
     */
    public void addListener(AudioListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(AudioListener listener) {
        // Removes only one occurrence.
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    private int checkPlayMode() {
        // A stored true selects earpiece routing, and false or missing selects speaker.
        boolean mode = SettingsAppBiz.getSharedSettingMode(MTApplication.getContext(), "receiver.mode", false);
        return mode ? playInCall() : playInSpeaker();
    }

    private int playInCall() {
        mAudioManage.setSpeakerphoneOn(false);
        // Points the volume keys of the last activity, if any, at the voice call stream.
        Activity lastActivity = ActivityManager.getInstance().getLastActivity();
        if (lastActivity != null) {
            lastActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
        // From API 21 on, communication mode is used together with forced routing; older versions
        // use MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= 21) {
            mAudioManage.setMode(AudioManager.MODE_IN_COMMUNICATION);
            setModeInCallWithReflact();
        } else {
            mAudioManage.setMode(AudioManager.MODE_IN_CALL);
        }
        return AudioManager.STREAM_VOICE_CALL;
    }

    /**通过反射调用隐藏的 AudioSystem.setForceUse，将通话音频强制输出到耳机*/
    private void setModeInCallWithReflact() {
        // Any failure is printed and ignored, so the mode set before this stays in place.
        try {
            String s = "android.media.AudioSystem";
            Class<?> spedal = Class.forName(s);
            Method m = spedal.getDeclaredMethod("setForceUse", int.class, int.class);
            m.setAccessible(true);
            Field filedO = spedal.getField("FOR_COMMUNICATION");
            // The argument is ignored because the field is static.
            int FOR_COMMUNICATION = filedO.getInt(spedal);
            Field filedH = spedal.getField("FORCE_HEADPHONES");
            int FORCE_HEADPHONES = filedH.getInt(spedal);
            // The receiver is null because setForceUse is static.
            m.invoke(null, new Integer(FOR_COMMUNICATION), new Integer(FORCE_HEADPHONES));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The audio mode is reset to normal here; the volume stream is not reset.
     */
    private int playInSpeaker() {
        mAudioManage.setMode(AudioManager.MODE_NORMAL);
        mAudioManage.setSpeakerphoneOn(true);
        return AudioManager.STREAM_MUSIC;
    }





}

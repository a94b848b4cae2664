/*
 * Plays one audio source at a time through a MediaPlayer that is prepared asynchronously and
 * released when it ends, fails or is replaced. player, playingId and prepared describe the current
 * player. Each listener captures its own MediaPlayer and compares it with player, so events from a
 * replaced player only release that old player and leave the new one's state alone. Control
 * methods act only once prepared is true, and state changes happen under this object's lock.
 */
package com.prirator.android.components.mt.sdk.support.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 语音播放：同一时间只放一段（本地文件或 URL），以编号区分。
 */
public class AudioPlayer {
    private static final Logger logger = LoggerFactory.getLogger(AudioPlayer.class);

    private final Context context;
    private MediaPlayer player;
    private String playingId;
    /**
     * True only once onPrepared has run for the current player; until then pause, resume, seekTo
     * and getCurrentPosition leave the player alone, stop skips MediaPlayer.stop, and isPlaying
     * reports true.
     */
    private boolean prepared;

    public AudioPlayer(Context context) {
        // setDataSource resolves paths through this context; the application context is preferred
        // whenever the given context returns one.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 编号即路径 */
    public void start(String path, boolean looping, int streamType, AudioPlayerCallback callback) throws IOException {
        start(path, path, looping, streamType, callback);
    }

    /**
     * Plays path (a file path or URL) under audioId; whatever plays now is stopped first.
     */
    public synchronized void start(final String audioId, String path, boolean looping, int streamType,
                                   final AudioPlayerCallback callback) throws IOException {
        // Releasing the previous player here means its pending listeners see player != mp from now
        // on.
        stop();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        playingId = audioId;
        prepared = false;
        try {
            mp.setAudioStreamType(streamType);
            mp.setLooping(looping);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    synchronized (AudioPlayer.this) {
                        // A player replaced while still preparing is not started, and its start
                        // event is not sent.
                        if (player != mp) {
                            return;
                        }
                        prepared = true;
                        p.start();
                    }
                    callback.onAudioPlayStart(audioId);
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    // finish clears playingId first, so isPlaying(audioId) is already false inside
                    // onAudioPlayCompleted.
                    finish(mp);
                    callback.onAudioPlayCompleted(audioId);
                }
            });
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer p) {
                    callback.onAudioSeekCompleted(audioId);
                }
            });
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer p, int percent) {
                    callback.onAudioBufferingUpdated(audioId, percent);
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    finish(mp);
                    callback.onError(audioId, what, extra, "play error");
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer p, int what, int extra) {
                    callback.onInfo(audioId, what, extra, "play info");
                    return false;
                }
            });
            mp.setDataSource(context, Uri.parse(path));
            mp.prepareAsync();
        } catch (IOException e) {
            // a path that cannot be opened is the caller's to handle
            finish(mp);
            throw e;
        } catch (RuntimeException e) {
            logger.warn("play {} failed", path, e);
            finish(mp);
            // Setup errors other than IOException are reported, not thrown; a null message reaches
            // the callback as the text "null".
            callback.onError(audioId, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Always releases mp but clears the fields only when mp is still current, so a late event from
     * a replaced player leaves the new player's state alone.
     */
    private synchronized void finish(MediaPlayer mp) {
        if (player == mp) {
            player = null;
            playingId = null;
            prepared = false;
        }
        mp.release();
    }

    public synchronized void stop() {
        if (player != null) {
            MediaPlayer mp = player;
            if (prepared) {
                mp.stop();
            }
            finish(mp);
        }
    }

    /** 只在正在播放 audioId 时停止 */
    public synchronized void stop(String audioId) {
        // A null id or a different id leaves the current playback running.
        if (audioId != null && audioId.equals(playingId)) {
            stop();
        }
    }

    public synchronized void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void resume() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public synchronized void seekTo(int position) {
        if (player != null && prepared) {
            player.seekTo(position);
        }
    }

    public synchronized boolean isPlaying() {
        // A player that is still preparing counts as playing: right after start this returns true,
        // and after pause it returns false.
        return player != null && (!prepared || player.isPlaying());
    }

    public synchronized boolean isPlaying(String audioId) {
        return audioId != null && audioId.equals(playingId) && isPlaying();
    }

    public synchronized int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }
}

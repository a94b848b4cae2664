/*
 * Tracks a state (downloading, normal, playing, paused, stopped, error) for each voice id of the
 * assignment reply voice clips, and turns list-row loads and taps into downloads, playback and UI
 * callbacks. One shared instance keeps a map from voice id to status. loadAudioByFieldId only
 * reports the state or fetches the file, while clickAudioView also plays, pauses, or downloads and
 * then plays. Downloads go through OkHttpClientRequest, write the body to the path from
 * BaseAudioService, set the status, and then post the matching AudioManagerCallback method onto
 * the Activity's UI thread. Playback goes through the MyAudioPlayer instance, whose listener
 * events move the status and forward it to the callback.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.adapter.AssignmentReplyListAdapter;
import com.prirator.android.mt.teacher.biz.interfaces.AudioManagerCallback;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.MyAudioPlayer;
import com.prirator.android.mt.teacher.util.OkHttpClientRequest;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description : 作业点评音频管理类，逻辑层
 */
public class AssignmentReplyAudioManager {
    /**
     * Single shared instance; getInstance creates it lazily and removeAllCache sets it back to
     * null.
     */
    private static AssignmentReplyAudioManager mInstance;

    /**
     * Context from the first getInstance call; it is cast to Activity to post callbacks onto the
     * UI thread and is passed to MyAudioPlayer.getInstance, so it must be an Activity.
     */
    private Context mContext;
    /**
     * Maps a voice id to one of the STATUS_ constants; an id with no entry reads as
     * STATUS_DEFALULT.
     */
    private HashMap<String,Integer> mStatusMap;
    private Handler mHandler;
    /**
     * Status codes stored in mStatusMap; 0 is the starting state and the value every reset writes
     * back.
     */
    public static final int STATUS_DEFALULT = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_NORMAL = 2;
    public static final int STATUS_PLAYING = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_PAUSE = 5;
    public static final int STATUS_STOP = 6;
    /**
     * Private so that instances only come from getInstance.
     */
    private AssignmentReplyAudioManager(Context context){
        mStatusMap = new HashMap<>();
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        this.mContext = context;
    }

    /**
     * Only the first call's context is kept; later calls ignore their argument and return the
     * existing instance until removeAllCache clears it.
     */
    public static AssignmentReplyAudioManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new AssignmentReplyAudioManager(context);
        }
        return mInstance;
    }


    /***
     * 根据语音id获取语音状态
     * @param fieldId
     * @return
     */
    private int getAudioStatusById(String fieldId){
        // A missing id falls back to 0, so an id that was never loaded returns STATUS_DEFALULT.
        int status = 0;
        if(mStatusMap.containsKey(fieldId)){
            status = mStatusMap.get(fieldId);
        }
        return status;
    }

    /***
     * 移除某个语音的状态
     * @param fieldId
     */
    private void removeStatusById(String fieldId){
        // With the entry removed, the id reads as STATUS_DEFALULT on the next lookup.
        if(mStatusMap.containsKey(fieldId)){
            mStatusMap.remove(fieldId);
        }
    }
    /***
     * 更新语音状态
     * @param fieldId
     * @param status
     */
    private int updateAudioStausById(String fieldId ,int  status){
        // put overwrites any earlier status; the stored value is returned.
        mStatusMap.put(fieldId,status);
        return status;
    }
    /**
     * 设置除本条毒条，其它所有语音状态为0
     * @param fieldId
     */
    private void setOtherAudioStatus(String fieldId){
        // When one clip starts playing, every other entry is set back to STATUS_DEFALULT; setValue
        // changes entries in place during iteration, which the entry iterator allows, unlike put
        // or remove.
        if(!mStatusMap.isEmpty()) {
            Set<Map.Entry<String, Integer>> mapEntityList = mStatusMap.entrySet();
            Iterator<Map.Entry<String, Integer>> iterator = mapEntityList.iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                if(!entry.getKey().equals(fieldId)){
                    entry.setValue(STATUS_DEFALULT);
                }
            }
        }
    }

    /***
     * 将所有的语音状态都置为0
     */
    private void resetAllAudioStatus(){
        // Entries stay in the map but all read as STATUS_DEFALULT afterwards; stopAudioPlaying
        // relies on this.
        if(!mStatusMap.isEmpty()){
            Set<Map.Entry<String,Integer>> mapEntityList = mStatusMap.entrySet();
            Iterator<Map.Entry<String,Integer>> iterator = mapEntityList.iterator();
            while(iterator.hasNext()){
                Map.Entry<String,Integer> entry = iterator.next();
                entry.setValue(STATUS_DEFALULT);
            }
        }
    }
    /***
     * 根据语音id获取语音文件保存路径
     * @param fieldId
     * @return
     */
    private String getLocalPathById(String fieldId){
        // Downloads and existence checks both take the path from BaseAudioService, so they always
        // point at the same file.
        return BaseAudioService.getVoiceFilePath(fieldId);
    }
    /***
     *获取语音服务器下载地址
     */
    private String getServerUrl(){
        return APPConfiguration.getDownloadVoiceURL();
    }

    /***
     * 判断语音文件是否已经存在
     * @param fieldId
     * @return
     */
    private boolean isAudioFileExists(String fieldId){
        // Whether the file is on disk decides if load and click take the play path or the download
        // path.
        String filePath = getLocalPathById(fieldId);
        File audioFile = new File(filePath);
        return audioFile.exists();
    }
    /***
     * 加载语音
     * @param fieldId
     * @param audioDuration：音频时长
     * @param callback:接口回调，刷新界面
     */
    public void loadAudioByFieldId(AssignmentReplyListAdapter.ViewHolder holder,int audioDuration,String fieldId,final AudioManagerCallback callback){
        // The branch depends on both the file check and the stored status; for example, a file on
        // disk with STATUS_PLAYING triggers onAudioPlaying, so a rebound row shows the right
        // state.
        int status = getAudioStatusById(fieldId);
        if(isAudioFileExists(fieldId)) {
            //文件已存在
            checkAudioWhenLoadExists(callback,holder,audioDuration,fieldId,status);
        }else{
            //文件不存在
            checkAudioWhenLoadNotExists(callback,holder,audioDuration,fieldId,status);
        }
    }
    /**
     * The file is already on disk, so each stored status maps to one callback; STATUS_DEFALULT is
     * shown as normal because a file that is present can be played.
     */
    private void checkAudioWhenLoadExists(final AudioManagerCallback callback,AssignmentReplyListAdapter.ViewHolder holder,int audioDuration,String fieldId,int status){
        String path = getLocalPathById(fieldId);
        switch(status){
            case STATUS_DEFALULT:
            case STATUS_NORMAL:
                callback.onAudioNormal(holder,audioDuration,fieldId,path);
                break;
            case STATUS_DOWNLOADING:
                callback.onAudioDownloading(holder,audioDuration,fieldId,path);
                break;
            case STATUS_PLAYING:
                callback.onAudioPlaying(holder,audioDuration,fieldId,path);
                break;
            case STATUS_ERROR:
                callback.onAudioError(holder,audioDuration,fieldId,path);
                break;
            case STATUS_PAUSE:
                callback.onAudioPause(holder,audioDuration,fieldId,path);
                break;
            case STATUS_STOP:
                callback.onAudioStop(holder,audioDuration,fieldId,path);
                break;
        }
    }
    /**
     * The file is missing. No stored status or an earlier error starts a download;
     * STATUS_DOWNLOADING only reports progress, so no second request starts; any other state is
     * stale, so its entry is dropped and this call makes no callback.
     */
    private void checkAudioWhenLoadNotExists(final AudioManagerCallback callback,AssignmentReplyListAdapter.ViewHolder holder,int audioDuration,String fieldId,int status){
        String path = getLocalPathById(fieldId);
        switch(status){
            case STATUS_DEFALULT:
            case STATUS_ERROR:
                downLoadAudioById(callback, holder, audioDuration,fieldId);
                break;
            case STATUS_NORMAL:
            case STATUS_PLAYING:
            case STATUS_PAUSE:
            case STATUS_STOP:
                //现在语音文件虽然不存在的，但是状态不正常的，需要转为初始状态
                removeStatusById(fieldId);
                break;
            case STATUS_DOWNLOADING:
                callback.onAudioDownloading(holder,audioDuration,fieldId,path);
                break;
        }
    }

    /**
     * Marks the id as downloading and notifies the UI at once, then sends a GET; success leaves
     * the id at STATUS_NORMAL without playing it.
     */
    private synchronized void downLoadAudioById(final AudioManagerCallback mCallback, final AssignmentReplyListAdapter.ViewHolder holder, final int audioDuration, final String fieldId){
        final String filePath = getLocalPathById(fieldId);
        updateAudioStausById(fieldId, STATUS_DOWNLOADING);
        mCallback.onAudioDownloading(holder,audioDuration,fieldId,filePath);
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("token",MTApplication.getModel().getEduToken()));
        params.add(new KeyValue("type", "4"));
        StringBuffer sb = new StringBuffer();
        sb.append(getServerUrl());
        // The URL is the configured download base, then "/" and the voice id; for example, id "a1"
        // gives base + "/a1", with the token and type "4" sent as parameters.
        sb.append("/"+fieldId);
        final String url = sb.toString();
        // Results go through the postDownloadAudio helpers, which store the status and then switch
        // to the UI thread before calling the callback.
        OkHttpClientRequest.requestGet(url, params, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postDownloadAudioError(mCallback, holder, audioDuration, fieldId, filePath);
            }
            @Override
            public void onResponse(Response response) throws IOException {
                File voiceFile = new File(filePath);
                if (response.isSuccessful()) {
                    OutputStream os = null;
                    try {
                        // The whole body is read into memory and written in one go.
                        byte[] fileByte = response.body().bytes();
                        os = new FileOutputStream(voiceFile);
                        os.write(fileByte);
                        os.flush();
                        // An empty body counts as a failure; the zero-length file is deleted so
                        // that the next load downloads again instead of treating the file as
                        // present.
                        if(voiceFile.length() > 0){
                            postDownloadAudioOk(mCallback, holder, audioDuration, fieldId, filePath);
                        }else{
                            if(voiceFile.exists()) {
                                voiceFile.delete();
                            }
                            postDownloadAudioError(mCallback, holder, audioDuration, fieldId, filePath);
                        }
                    } catch (Exception e) {
                        //下载文件失败
                        if(voiceFile.exists()) {
                            // Any exception while reading or writing removes the partial file for
                            // the same reason, then reports an error.
                            voiceFile.delete();
                        }
                        postDownloadAudioError(mCallback, holder, audioDuration, fieldId, filePath);
                    }finally{
                        // The stream is closed on both the success and failure paths; an
                        // IOException from close propagates out of onResponse.
                        if(os != null){
                            os.close();
                        }
                    }
                } else {
                    // A response that is not successful writes nothing and reports an error.
                    postDownloadAudioError(mCallback, holder, audioDuration, fieldId, filePath);
                }
            }
        });
    }

    /**
     * STATUS_ERROR is stored before the UI callback is posted, so the next load or tap sees it and
     * downloads again.
     */
    private void postDownloadAudioError(final AudioManagerCallback mCallback,final AssignmentReplyListAdapter.ViewHolder holder, final int audioDuration, final String fieldId, final String filePath) {
        updateAudioStausById(fieldId, STATUS_ERROR);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onAudioError(holder, audioDuration, fieldId, filePath);
            }
        });
    }
    /**
     * STATUS_NORMAL lets later loads show the clip as playable; the callback is posted to the
     * Activity's main thread.
     */
    private void postDownloadAudioOk(final AudioManagerCallback mCallback,final AssignmentReplyListAdapter.ViewHolder holder, final int audioDuration, final String fieldId, final String filePath) {
        updateAudioStausById(fieldId, STATUS_NORMAL);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onAudioNormal(holder, audioDuration, fieldId, filePath);
            }
        });
    }

    /**
     * 点击
     * @param holder
     * @param audioDuration
     * @param fieldId
     * @param callback
     */
    public void clickAudioView(AssignmentReplyListAdapter.ViewHolder holder,int audioDuration,String fieldId,final AudioManagerCallback callback){
        // Unlike load, a missing file always leads to download-then-play, whatever the stored
        // status, including STATUS_DOWNLOADING.
        int status = getAudioStatusById(fieldId);
        if(isAudioFileExists(fieldId)) {
            //文件已存在
            checkAudioWhenClick(callback,holder,audioDuration,fieldId,status);
        }else{
            //文件不存在，需要先下载
            //下载完成后，播放
            downLoadAudioByIdAndPlay(callback,holder,audioDuration,fieldId);
        }
    }
    //根据语音状态播放/暂停，或重新下载
    private void checkAudioWhenClick(final AudioManagerCallback mCallback, final AssignmentReplyListAdapter.ViewHolder holder, final int audioDuration, final String fieldId, final int status){
        // Every playable state hands the local path to MyAudioPlayer.playOrPauseAudio; the
        // listener events it raises then write the resulting status here.
        final String path = getLocalPathById(fieldId);
        switch(status){
            case STATUS_DEFALULT:
            case STATUS_NORMAL:
            case STATUS_PLAYING:
            case STATUS_PAUSE:
            case STATUS_STOP:
                MyAudioPlayer.getInstance(mContext).playOrPauseAudio(path, audioDuration,new MyAudioPlayer.AudioPlayListener() {
                    @Override
                    public void playing(String playPath) {
                        // Marks this id as playing and resets all others, so rows bound later show
                        // only this clip as active.
                        updateAudioStausById(fieldId, STATUS_PLAYING);
                        setOtherAudioStatus(fieldId);
                        mCallback.onAudioPlaying(holder, audioDuration, fieldId, playPath);
                    }
                    @Override
                    public void pausePlay(String path, long playTime) {
                        // A pause keeps the entry, so the next tap on the existing file goes back
                        // to playOrPauseAudio.
                        updateAudioStausById(fieldId, STATUS_PAUSE);
                        mCallback.onAudioPause(holder,audioDuration,fieldId,path);
                    }
                    @Override
                    public void playCompleted(String path) {
                        // Both a natural end and forceStopPlay record STATUS_STOP, which still
                        // counts as playable on the next tap.
                        updateAudioStausById(fieldId, STATUS_STOP);
                        //停止播放
                        mCallback.onAudioStop(holder,audioDuration,fieldId,path);
                    }
                    @Override
                    public void playProcess(String path, long mils) {
                        //播放进度刷新
                        mCallback.onAudioPlayingProgressUpdate(holder,audioDuration,mils,fieldId,path);
                    }
                    @Override
                    public void forceStopPlay(String path) {
                        updateAudioStausById(fieldId, STATUS_STOP);
                        //停止播放
                        mCallback.onAudioStop(holder, audioDuration, fieldId, path);
                    }
                });
                break;
            // A tap during a download is ignored, and the pending download reports its own result.
            case STATUS_DOWNLOADING:
                //不操作
                return;
            case STATUS_ERROR:
                // After a failure, a tap downloads again and plays the clip once the download
                // succeeds.
                downLoadAudioByIdAndPlay(mCallback,holder,audioDuration,fieldId);
                break;
        }
    }

    //下载完成后，播放
    private synchronized void downLoadAudioByIdAndPlay(final AudioManagerCallback mCallback, final AssignmentReplyListAdapter.ViewHolder holder, final int audioDuration, final String fieldId){
        // Same download flow as downLoadAudioById, but results go through the postClickAudio
        // helpers, so a success also starts playback.
        final String filePath = getLocalPathById(fieldId);
        updateAudioStausById(fieldId, STATUS_DOWNLOADING);
        mCallback.onAudioDownloading(holder,audioDuration,fieldId,filePath);
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("token",MTApplication.getModel().getEduToken()));
        params.add(new KeyValue("type", "4"));
        StringBuffer sb = new StringBuffer();
        sb.append(getServerUrl());
        sb.append("/"+fieldId);
        final String url = sb.toString();
        OkHttpClientRequest.requestGet(url, params, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postClickAudioError(mCallback, holder, audioDuration, fieldId, filePath);
            }
            @Override
            public void onResponse(Response response) throws IOException {
                File voiceFile = new File(filePath);
                if (response.isSuccessful()) {
                    OutputStream os = null;
                    try {
                        byte[] fileByte = response.body().bytes();
                        os = new FileOutputStream(voiceFile);
                        os.write(fileByte);
                        os.flush();
                        if(voiceFile.length() > 0){
                            postClickAudioOk(mCallback, holder, audioDuration, fieldId, filePath);
                        }else{
                            if(voiceFile.exists()) {
                                voiceFile.delete();
                            }
                            postClickAudioError(mCallback, holder, audioDuration, fieldId, filePath);
                        }
                    } catch (Exception e) {
                        //下载文件失败
                        if(voiceFile.exists()) {
                            voiceFile.delete();
                        }
                        postClickAudioError(mCallback, holder, audioDuration, fieldId, filePath);
                    }finally{
                        if(os != null){
                            os.close();
                        }
                    }
                } else {
                    postClickAudioError(mCallback, holder, audioDuration, fieldId, filePath);
                }
            }
        });
    }
    //下载错误
    private void postClickAudioError(final AudioManagerCallback mCallback,final AssignmentReplyListAdapter.ViewHolder holder, final int audioDuration, final String fieldId, final String filePath) {
        // As on the load path, STATUS_ERROR makes the next tap download again.
        updateAudioStausById(fieldId, STATUS_ERROR);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onAudioError(holder, audioDuration, fieldId, filePath);
            }
        });
    }
    //下载成功
    private void postClickAudioOk(final AudioManagerCallback mCallback,final AssignmentReplyListAdapter.ViewHolder holder, final int audioDuration, final String fieldId, final String filePath) {
        // The status is already STATUS_NORMAL when checkAudioWhenClick runs on the UI thread, and
        // the STATUS_NORMAL argument routes the tap to playOrPauseAudio.
        updateAudioStausById(fieldId, STATUS_NORMAL);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onAudioNormal(holder, audioDuration, fieldId, filePath);
                //下载完成后直接播放
                checkAudioWhenClick(mCallback, holder, audioDuration, fieldId, STATUS_NORMAL);
            }
        });
    }

    public void removeAllCache(){
        // Stops the player, forgets every status and drops the shared instance, so the next
        // getInstance call builds a new manager with the context it is given.
        MyAudioPlayer.getInstance(mContext).stopAudioPlayer();
        mStatusMap.clear();
        mInstance = null;
    }

    public void stopAudioPlaying(){
        // Statuses are reset before the player is stopped; the entries stay in the map as
        // STATUS_DEFALULT.
        resetAllAudioStatus();
        MyAudioPlayer.getInstance(mContext).stopAudioPlayer();
    }
}

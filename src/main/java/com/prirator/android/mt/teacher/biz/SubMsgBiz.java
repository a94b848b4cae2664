/*
 * Pages through internal notices from the server for SubMsgActivity's handler. loadSubMsg asks
 * from endId and refreshSubMsg asks from startId; a non-empty reply replaces newDatas, moves the
 * two cursor ids and sends a result code, after which the activity reads the page through
 * getNewDatas. A refresh that returns items also clears all status-bar notifications and marks
 * unread notices read on the handler's thread. Static helpers keep the latest notice time and the
 * unread count in shared preferences kept per user.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.activity.SubMsgActivity;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.SubMsg;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SubMsgBiz {
    
    /**
     * Replaced by every successful reply, even an empty or null one, so it holds only the latest
     * page, never the whole list.
     */
    private List<SubMsg> newDatas = new ArrayList<SubMsg>();
    /**
     * Paging cursors taken from the first and last items of fetched pages; both stay null until
     * the first non-empty page arrives.
     */
    private String startId = null;
    private String endId = null;
    private SubMsgActivity.MyHandler myHandler;
    /**
     * Records which kind of request was started last, set before the request is sent.
     */
    public int CURRENT_LOAD_TYPE;
    
    public static final int LOAD_TYPE = 0;
    public static final int REFRESH_TYPE = 1;
    // 获取通告列表成功
    public static final int LOAD_SUB_MESSAGE_SUCCESS = 256;
    // 获取新的通告成功
    public static final int REFRESH_SUB_MESSAGE_SUCCESS = 257;
    
    // 获取通告列表失败
    public static final int LOAD_SUB_MESSAGE_FAIL = 258;
    // 获取新的通告失败
    public static final int REFRESH_SUB_MESSAGE_FAIL = 259;
    // 未获取到通告
    public static final int GET_SUB_MESSAGE_NULL = 260;

    public SubMsgBiz(SubMsgActivity.MyHandler handler) {
        myHandler = handler;
    }

    public void loadSubMsg() {
        CURRENT_LOAD_TYPE = LOAD_TYPE;
        // On the first load endId is still null, so the fromId parameter is sent as null.
        getSubMsgfromNet(LOAD_TYPE, endId);
    }

    private void getSubMsgfromNet(final int loadType, String fromId) {

        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getInternalMessage(),
                new OkHttpManager.IRequestResult() {

                    @Override
                    public void onSuccessful(String value) {
                        // The notice array sits under the "messages" field of the reply and is
                        // parsed into SubMsg objects.
                        String subString = JSON.parseObject(value).getString("messages");
                        newDatas = JSONObject.parseArray(subString, SubMsg.class);
                        // A null or empty page sends GET_SUB_MESSAGE_NULL for both load types and
                        // leaves the cursors unchanged.
                        if (newDatas != null && newDatas.size() != 0) {
                            updateId(loadType);
                            if (loadType == LOAD_TYPE) {
                                myHandler.sendEmptyMessage(LOAD_SUB_MESSAGE_SUCCESS);
                            } else if (loadType == REFRESH_TYPE) {
                                // 清空所有通知
                                clearNotification();
                                // Posted so that the read-marking runs on the handler's thread
                                // rather than in the network callback.
                                myHandler.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        FTWorkbenchManager.getInstance().unReadSubmsgAllRead();
                                    }
                                });
                                myHandler.sendEmptyMessage(REFRESH_SUB_MESSAGE_SUCCESS);
                            }
                        } else {
                            myHandler.sendEmptyMessage(GET_SUB_MESSAGE_NULL);
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        sendFail();
                    }

                    @Override
                    public void httpCodeError(int code) {
                        sendFail();
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        sendFail();
                    }
                    
                    // Shared by all three failure callbacks; it picks the fail code from the load
                    // type captured when the request was made.
                    private void sendFail(){
                        if (loadType == LOAD_TYPE) {
                            myHandler.sendEmptyMessage(LOAD_SUB_MESSAGE_FAIL);
                        } else {
                            myHandler.sendEmptyMessage(REFRESH_SUB_MESSAGE_FAIL);
                        }
                    }
                }, new OkHttpManager.Param("token",MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("fromId",fromId),
                new OkHttpManager.Param("latest",loadType));
    }

    /**
     * Example: a first load of ids [a,b,c] sets startId=a and endId=c; a later load of [d,e] keeps
     * startId=a and sets endId=e; a refresh of [x,y] sets startId=x and keeps endId. Callers pass
     * only non-empty pages, so get(0) is always valid.
     */
    private void updateId(int LodingType) {
        if (LodingType == LOAD_TYPE) { // 加载更多
            if (startId == null) {
                startId = newDatas.get(0).getId();
            }
            endId = newDatas.get(newDatas.size() - 1).getId();
        } else if (LodingType == REFRESH_TYPE){ // 下拉刷新
            startId = newDatas.get(0).getId();
            if (endId == null) {
                endId = newDatas.get(newDatas.size() - 1).getId();
            }
        }
    }

    public void refreshSubMsg() {
        CURRENT_LOAD_TYPE = REFRESH_TYPE;
        getSubMsgfromNet(REFRESH_TYPE, startId);
    }

    public List<SubMsg> getNewDatas() {
        return newDatas;
    }

    public void setNewDatas(List<SubMsg> newDatas) {
        this.newDatas = newDatas;
    }
    
    /**
     * 保存最新通告时间到本地
     * @param publishTime
     */
    public static void updateLocalSubTime(long publishTime) {
        // The preferences file name ends with the user id, so each account keeps its own values;
        // apply writes them to disk in the background.
        SharedPreferences sharedPreferences = MTApplication.getContext().getSharedPreferences("LOCAL_DATA" + MTApplication.getModel().getUserId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editer = sharedPreferences.edit();
        editer.putLong("LocalSubMsgTime", publishTime);
        editer.apply();
    }
    
    /**
     * 清空状态栏通知
     */
    private void clearNotification() {
        // 清空所有通知
        NotificationManager notificationManager = (NotificationManager) MTApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
    
    /**
     * 获取本地最新通告时间
     */
    public static long getLocalSubTime() {
        SharedPreferences sharedPreferences = MTApplication.getContext().getSharedPreferences("LOCAL_DATA" + MTApplication.getModel().getUserId(), Context.MODE_PRIVATE);
        // Returns -1 when no time has been saved for this user.
        return sharedPreferences.getLong("LocalSubMsgTime", -1);
    }
    
    /**
     * 保存并更新未读通知数目
     * @param unreadNum
     */
    public static void updateSubMsgUnreadNum(int unreadNum) {
        SharedPreferences sharedPreferences = MTApplication.getContext().getSharedPreferences("LOCAL_DATA" + MTApplication.getModel().getUserId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editer = sharedPreferences.edit();
        editer.putInt("UnreadSubMsgNum", unreadNum);
        editer.apply();
    }
    
    /**
     * 获取未读通知数目
     */
    public static int getUnreadSubNum() {
        SharedPreferences sharedPreferences = MTApplication.getContext().getSharedPreferences("LOCAL_DATA" + MTApplication.getModel().getUserId(), Context.MODE_PRIVATE);
        // Returns -1 when no count has been saved for this user.
        return sharedPreferences.getInt("UnreadSubMsgNum", -1);
    }
    

    
}

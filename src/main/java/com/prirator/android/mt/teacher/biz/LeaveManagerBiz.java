/*
 * Pages the teacher's leave messages from the server and reports each outcome to
 * LeaveManagerActivity's handler as a numeric message. refresh and load record the load type and
 * send the request with a time cursor (lastTimeStamp for refresh, oldTimeStamp for load) and with
 * latest set to the load type. On success the unread count goes to FTWorkbenchManager. Then the
 * parsed page either replaces mList (refresh) or is appended to it (load), and the cursors move.
 * Callers read mList and the public cursor fields directly once the handler message arrives.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.activity.LeaveManagerActivity;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.LeaveMsgBean;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LeaveManagerBiz {
    private Context mContext;
    /**
     * Every result goes out as an empty message on this handler; Android delivers it on the
     * handler's own looper, even when sent from the network callback.
     */
    private LeaveManagerActivity.MyHandler myHandler;

    // 获取数据类型 0 加载  1 刷新 
    public int currentType = -1; 
    // 刷新的时间戳
    public long lastTimeStamp = 0; 
    // 加载的时间戳
    public long oldTimeStamp = 0;
    // 请假消息列表
    public List<LeaveMsgBean> mList;
    
    public LeaveManagerBiz(Context context, LeaveManagerActivity.MyHandler handler){
        mContext = context;
        myHandler = handler;
        // Starts empty. Refresh later replaces this object, so code that holds an older reference
        // to mList does not see new pages.
        mList = new ArrayList<LeaveMsgBean>();
    }
    
    public void refresh() {
        currentType = 1;
        // The first refresh sends fromTime "0", since lastTimeStamp starts at 0.
        getLeaveDatafromNet(currentType, lastTimeStamp);
    }
    
    public void load() {
        currentType = 0;
        // Before any success oldTimeStamp is also 0, so load then sends the same fromTime as a
        // first refresh, only with latest 0.
        getLeaveDatafromNet(currentType, oldTimeStamp);
    }

    private void getLeaveDatafromNet(final int loadType, long updateTime) {
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeacherLeave(),
                                                    new OkHttpManager.IRequestResult() {
                                                        @Override
                                                        public void onSuccessful(String value) {
                                                            // The body is parsed by hand. unreadCount is pushed
                                                            // to the workbench before the list is looked at, so
                                                            // the count is updated even when the page is empty.
                                                            JSONObject obj = JSON.parseObject(value);
                                                            String messages = obj.getString("messages");
                                                            int unReadCount = obj.getIntValue("unreadCount");
                                                            FTWorkbenchManager.getInstance().setUnReadLeave(unReadCount);
                                                            List<LeaveMsgBean> newDatas = JSONObject.parseArray(messages,
                                                                                                                LeaveMsgBean.class);

                                                            // A null or empty page sends the same message for
                                                            // refresh and load and leaves mList and both
                                                            // timestamps unchanged.
                                                            if (newDatas == null || newDatas.size() == 0) {
                                                                // 无数据
                                                                myHandler.sendEmptyMessage(110);
                                                            } else {
                                                                updateTimeStampAndDataList(loadType, newDatas);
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

                                                        // Every failure kind ends here; only loadType 0
                                                        // counts as a load failure, and any other type
                                                        // counts as a refresh failure.
                                                        private void sendFail() {
                                                            // 109 加载更多失败  107 刷新失败
                                                            if (loadType == 0) {
                                                                myHandler.sendEmptyMessage(109);
                                                            } else {
                                                                myHandler.sendEmptyMessage(107);
                                                            }
                                                        }

                                                    },
                                                    new OkHttpManager.Param("token", MTApplication.getModel()
                                                            .getEduToken()),
                                                    new OkHttpManager.Param("fromTime", "" + updateTime),
                                                    new OkHttpManager.Param("latest", loadType),
                                                    new OkHttpManager.Param("version", "0.0.1"));
    }
    
    private void updateTimeStampAndDataList(int loadType, List<LeaveMsgBean> tempList){
        // Load appends and moves only oldTimeStamp. For example, if the appended page ends with an
        // item whose updateTime is 80, oldTimeStamp becomes 80 and lastTimeStamp is kept.
        if (loadType == 0) {
            mList.addAll(tempList);
            if (!mList.isEmpty())
                oldTimeStamp = mList.get(mList.size() - 1).getUpdateTime();
            // 加载更多成功
            myHandler.sendEmptyMessage(108);
        } else if (loadType == 1) {
            // Refresh replaces the whole list with the new page instead of merging, then takes
            // lastTimeStamp from its first item and oldTimeStamp from its last. The page is never
            // empty here, because the caller handles empty pages before this point.
            mList = tempList;
            if (!mList.isEmpty()) {
                lastTimeStamp = mList.get(0).getUpdateTime();
                oldTimeStamp = mList.get(mList.size() - 1).getUpdateTime();
            }
            // 刷新成功
            myHandler.sendEmptyMessage(106);
        }
    }
    
    
    
}

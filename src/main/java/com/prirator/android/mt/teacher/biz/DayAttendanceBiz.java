/*
 * Pages a teacher's daily attendance list from the server using two timestamp cursors:
 * lastTimeStamp marks the newest item seen and oldTimeStamp the oldest. loadDefaultData and
 * loadMore ask with latest set to 0, starting from the newest or the oldest cursor, while refresh
 * asks with latest set to 1 from the newest cursor. Each non-empty reply moves the cursors in
 * updateTimeStampByType before the list goes to the load or refresh callback.
 */
package com.prirator.android.mt.teacher.biz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.interfaces.QueryAttendanceCallBack;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.AttendanceMsgBean;
import com.prirator.android.mt.teacher.model.VisitMsgBean;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

/**
 * <p>Description: 获取每日考勤列表业务<p>
 */
public class DayAttendanceBiz {
    private QueryAttendanceCallBack mCallback;
    public List<VisitMsgBean> mList;
    /**
     * Holds the kind of the last request started: 0 for load, 1 for refresh, and -1 until the
     * first call.
     */
    public int currentType = -1;
    /**
     * 最新列表的时间戳，默认第一条
     */
    public long lastTimeStamp = 0;
    /**
     * 最旧列表的时间戳，默认最后一条
     */
    public long oldTimeStamp = 0;

    /**
     * The given timestamp seeds the newest cursor; when it is 0, the first loaded page sets it
     * instead.
     */
    public DayAttendanceBiz(long timeStamp, QueryAttendanceCallBack callback) {
        mCallback = callback;
        this.lastTimeStamp = timeStamp;
    }

    /**
     * 初始化默认数据
     */
    public void loadDefaultData() {
        currentType = 0;
        // The first load passes containsToday 1, while refresh and loadMore pass 2.
        getAttendanceListFromServer(currentType, lastTimeStamp, 1);
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        currentType = 1;
        getAttendanceListFromServer(currentType, lastTimeStamp, 2);
    }

    /**
     * 加载更多旧数据
     */
    public void loadMore() {
        currentType = 0;
        getAttendanceListFromServer(currentType, oldTimeStamp, 2);
    }

    /**
     * 获取服务器新的列表数据<p>
     *
     * @param loadType    0 加载, 1 刷新
     * @param updateTime  请求的参数时间戳
     * @param containType containsToday 参数值
     */
    private void getAttendanceListFromServer(final int loadType,final long updateTime, int containType) {
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeacherAttendance(), new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String value) {
                // The list sits under the messages key of the reply. An empty list, or null from
                // parsing, goes to getAttenDataNull for both load and refresh and leaves the
                // cursors unchanged.
                String messages = JSON.parseObject(value).getString("messages");
                List<AttendanceMsgBean> attenList = JSONObject.parseArray(messages, AttendanceMsgBean.class);
                if (attenList == null || attenList.size() == 0) {
                    mCallback.getAttenDataNull();
                } else {
                    updateTimeStampByType(loadType, attenList);
                    if (loadType == 0) {
                        mCallback.loadAttenSuccess(attenList);
                    } else if (loadType == 1) {
                        mCallback.refreshAttenSuccess(attenList);
                    }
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

            // Type 0 reports a load failure; any other type reports a refresh failure.
            private void sendFail() {
                if (loadType == 0) {
                    mCallback.loadAttenFail();
                } else {
                    mCallback.refreshAttenFail();
                }
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), new OkHttpManager.Param("fromTime", updateTime + ""), new OkHttpManager.Param("containsToday", containType + ""), new OkHttpManager.Param("latest", loadType));
    }

    /**
     * 根据请求类型+List执行对时间戳的操作<p>
     *
     * @param LodingType 更新的类型
     * @param attenList  考勤列表
     */
    private void updateTimeStampByType(int LodingType, List<AttendanceMsgBean> attenList) {
        // Index 0 is taken as the newest item and the last index as the oldest. A load moves the
        // oldest cursor and sets the newest only if it is unset; a refresh does the reverse. For
        // example, a first load returning upload times 900, 800, 700 with lastTimeStamp 0 sets
        // oldTimeStamp to 700 and lastTimeStamp to 900; a later refresh returning 1200, 1100 sets
        // lastTimeStamp to 1200 and leaves oldTimeStamp at 700.
        if (LodingType == 0) {
            oldTimeStamp = attenList.get(attenList.size() - 1).getUploadTime();
            if (lastTimeStamp == 0){
                lastTimeStamp = attenList.get(0).getUploadTime();
            }

        } else if (LodingType == 1) {
            lastTimeStamp = attenList.get(0).getUploadTime();
            if(oldTimeStamp == 0){
                oldTimeStamp = attenList.get(attenList.size() - 1).getUploadTime();
            }

        }

    }

}

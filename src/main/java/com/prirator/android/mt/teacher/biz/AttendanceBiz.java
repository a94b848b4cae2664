/*
 * Fetches a teacher's attendance messages from the server in pages and keeps two upload-time
 * cursors, so later requests can continue from either end of what has been loaded. Each loader
 * sends an asynchronous GET to the same attendance endpoint. The response's "messages" array is
 * parsed into AttendanceMsgBean objects and handed to QueryAttendanceCallBack. A page's first item
 * sets lastTimeStamp and its last item sets oldTimeStamp, and loadSelectCalData and loadMore send
 * these back as fromTime. Until a page has loaded, loadMore sends an oldTimeStamp of 0.
 */
package com.prirator.android.mt.teacher.biz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.interfaces.QueryAttendanceCallBack;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.AttendanceMsgBean;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

public class AttendanceBiz {

    /**
     * Receives every result; it may be null, and then results are dropped, because each call site
     * checks it first.
     */
    private QueryAttendanceCallBack mCallback;
    /**
     * Sent as the "latest" parameter; each loader in this class sets it to 0 before requesting,
     * and -1 only means no load has started yet.
     */
    public int currentType = -1;
    public long lastTimeStamp = 0; // 最新的时间戳
    public long oldTimeStamp = 0; // 最老的时间戳

    /**
     * Seeds lastTimeStamp so loadSelectCalData can query from a known time before any page has
     * loaded; oldTimeStamp starts at 0.
     */
    public AttendanceBiz(long lastTimeStamp, QueryAttendanceCallBack mCallback) {
        this.lastTimeStamp = lastTimeStamp;
        this.mCallback = mCallback;
    }


    /**
     * Clears both cursors first, so the page that comes back sets them afresh instead of mixing
     * with an earlier list.
     */
    public void loadDefaultData() {
        currentType = 0;
        lastTimeStamp = 0;
        oldTimeStamp = 0;
        getDefaultAttendanceListFromServer(currentType);
    }

    public void loadSelectCalData() {
        currentType = 0;
        // Queries from the newest loaded time with containsToday 1; a non-empty result passes
        // through updateTimeStampByType and then loadAttenSuccess.
        getAttendanceListFromServer(currentType, lastTimeStamp, 1);
    }

    public void loadMore() {
        currentType = 0;
        // Continues from the oldest loaded time with containsToday 2; after a page with upload
        // times 500, 300, 100, fromTime is 100.
        getAttendanceListFromServer(currentType, oldTimeStamp, 2);
    }

    private void getDefaultAttendanceListFromServer(final int loadType) {
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeacherAttendance(), new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String backstring) {
                JSONObject object1 = JSON.parseObject(backstring);
                String msgs = object1.getString("messages");
                List<AttendanceMsgBean> attenList = JSONObject.parseArray(msgs, AttendanceMsgBean.class);
                //  该段代码是初次进入页面则全部清除学生考勤红点
                FTWorkbenchManager.getInstance().abnormalAttCountAllRead();
                // The red-dot clearing above has already run, whatever the list holds. A null or
                // empty list, including a response without "messages", goes to getAttenDataNull
                // and leaves both cursors untouched. Otherwise the list's ends set the cursors:
                // times 500, 300, 100 give lastTimeStamp 500 and oldTimeStamp 100.
                if(attenList!=null && attenList.size() != 0) {
                    oldTimeStamp = attenList.get(attenList.size() - 1).getUploadTime();
                    lastTimeStamp = attenList.get(0).getUploadTime();
                    if (mCallback != null) mCallback.refreshAttenSuccess(attenList);
                } else {
                    if (mCallback != null) mCallback.getAttenDataNull();
                }
            }

            @Override
            public void onFailure(Request request, IOException ex) {
                sendFail();
            }

            @Override
            public void httpCodeError(int httpCode) {
                sendFail();
            }

            @Override
            public void otherCodeWithValue(int httpCode, String backstring) {
                sendFail();
            }

            private void sendFail() {
                // Network errors, bad HTTP codes and other codes all end here; type 0 reports
                // loadAttenFail and any other type reports refreshAttenFail.
                if (loadType == 0) {
                    if (mCallback != null) mCallback.loadAttenFail();
                } else {
                    if (mCallback != null) mCallback.refreshAttenFail();
                }
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("latest", loadType));
    }

    /**
     * @param loadType 查询红色虚线上的数据 0--查询早于当前虚线的时间所有数据 1--查询虚线上一次所有数据
     */
    private void getAttendanceListFromServer(final int loadType, long updateTime, int containType) {
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeacherAttendance(), new OkHttpManager.IRequestResult() {
            @Override
            public void onSuccessful(String backstring) {
                JSONObject object1 = JSON.parseObject(backstring);
                String msgs = object1.getString("messages");
                List<AttendanceMsgBean> attenList = JSONObject.parseArray(msgs, AttendanceMsgBean.class);
                // Unlike the default load, a non-empty page here reports loadAttenSuccess and
                // moves only the cursor that matches loadType.
                if (attenList != null && attenList.size() != 0) {
                    updateTimeStampByType(loadType, attenList);
                    if (mCallback != null) mCallback.loadAttenSuccess(attenList);
                } else {
                    if (mCallback != null) mCallback.getAttenDataNull();
                }
            }

            @Override
            public void onFailure(Request request, IOException ex) {
                sendFail();
            }

            @Override
            public void httpCodeError(int httpCode) {
                sendFail();
            }

            @Override
            public void otherCodeWithValue(int httpCode, String backstring) {
                sendFail();
            }

            private void sendFail() {
                if (loadType == 0) {
                    if (mCallback != null) mCallback.loadAttenFail();
                } else {
                    if (mCallback != null) mCallback.refreshAttenFail();
                }
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("fromTime", "" + updateTime),
                new OkHttpManager.Param("containsToday", "" + containType),
                new OkHttpManager.Param("latest", loadType));
    }

    /**
     * Type 0 always moves oldTimeStamp to the page's last item and fills lastTimeStamp only while
     * it is still 0. Type 1 mirrors this and always moves lastTimeStamp to the first item. Other
     * types change nothing. With lastTimeStamp 800 and a type-0 page of 300, 100, oldTimeStamp
     * becomes 100 and lastTimeStamp stays 800.
     */
    private void updateTimeStampByType(int loadingType, List<AttendanceMsgBean> attenList) {
        if (loadingType == 0) {
            oldTimeStamp = attenList.get(attenList.size() - 1).getUploadTime();
            if (lastTimeStamp == 0) lastTimeStamp = attenList.get(0).getUploadTime(); // 如果没有最新数据 则更新lastTimeStamp
        } else if (loadingType == 1) {
            lastTimeStamp = attenList.get(0).getUploadTime();
            if (oldTimeStamp == 0) oldTimeStamp = attenList.get(attenList.size() - 1).getUploadTime(); // 第一种方式是先查询获取到的数据就是一条，所以此处要处理
        }
    }

}

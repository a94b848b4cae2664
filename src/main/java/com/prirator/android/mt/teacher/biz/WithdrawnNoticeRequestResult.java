/*
 * Handles a response holding endTime and an ntyMessage id list on behalf of an
 * AnnouncementManagerBiz. It advances the data manager's start time and passes any ids to both the
 * manager and the callback.
 */
package com.prirator.android.mt.teacher.biz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

class WithdrawnNoticeRequestResult implements OkHttpManager.IRequestResult {
    
    final AnnouncementManagerBiz outer;
    
    WithdrawnNoticeRequestResult(AnnouncementManagerBiz outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccessful(String value) {
        JSONObject obj = JSON.parseObject(value);
        long endTime = obj.getLong("endTime");
        String noticeIdListString = obj.getString("ntyMessage");
        // A zero or negative endTime leaves the manager's start time unchanged.
        if (endTime > 0) {
            outer.mDataMgr.setStartTime(endTime);
        }
        List<String> noticeIdList = JSONObject.parseArray(noticeIdListString, String.class);
        // With a null or empty id list nothing is updated; otherwise the manager is updated before
        // the callback is told.
        if (noticeIdList != null && !noticeIdList.isEmpty()) {
            outer.mDataMgr.updateWithDrawnNoticeList(noticeIdList);
            outer.mCallBack.updateWithDrawnNoticeIdList(noticeIdList);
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

    private void sendFail() {
    }
}

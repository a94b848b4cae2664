/*
 * Handles abnormal-attendance notices. It parses the payload into a SecurityMsg and stamps it with
 * the current user id. It then refreshes the workbench attendance data and posts a notification
 * that opens TeacherAttendanceActivity.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.activity.TeacherAttendanceActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.model.SecurityMsg;

/**
 * 老师缺勤
 */
public class AttendanceErrorProcessor extends AbstractSystemNotifyProcessor {

    @Override
    public void processMeta(Context context, String meta) {
        try {
            SecurityMsg securityMsg = JSONObject.parseObject(meta, SecurityMsg.class);
            if(securityMsg != null){
                // The parsed id is overwritten with the user id before the workbench or the
                // notification sees the message.
                securityMsg.setId(this.getUserId());
                FTWorkbenchManager.getInstance().notifyAttendanceDataRefreshUi(securityMsg);
                NotificationBiz.setSecurityNotification(context, "abnormal_attendance", securityMsg, TeacherAttendanceActivity.class);
            }
        } catch (Exception e) {
            logger.error("exception occurred when parsing AttendanceError meta.");
            e.printStackTrace();
        }
    }
}

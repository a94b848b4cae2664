/*
 * Handles teacher-leave carbon-copy notices. The payload is parsed into a TeacherLeaveMeta, the
 * approval-CC view on the workbench is refreshed, and a notification that opens
 * TeacherLeaveDetailActivity is posted.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.activity.teacherleave.TeacherLeaveDetailActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.model.teacherleave.TeacherLeaveMeta;

/**
 * 老师请假抄送
 */
public class TeacherLeaveApprovalCCProcessor extends AbstractSystemNotifyProcessor {

    @Override
    public void processMeta(Context context, String meta) {
        try {
            TeacherLeaveMeta teacherLeaveMeta = JSONObject.parseObject(meta, TeacherLeaveMeta.class);

            // 本地的红点由服务端的红点来统一下发，所以这里不需要再本地逻辑设置。
            FTWorkbenchManager.getInstance().notifyApprovalCCRefreshUi(teacherLeaveMeta);
            // The notification follows the UI refresh; an exception from parsing or from either
            // call is logged and swallowed.
            NotificationBiz.setTeacherLeaveApprovalCcNotification(context, teacherLeaveMeta, TeacherLeaveDetailActivity.class);
        } catch (Exception e) {
            logger.error("exception occurred when parsing LeaveApprovalCC meta.");
            e.printStackTrace();
        }
    }
}

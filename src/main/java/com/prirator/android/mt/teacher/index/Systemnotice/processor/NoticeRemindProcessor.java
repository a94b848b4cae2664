/*
 * Handles education-bureau notice reminders. The payload is parsed with JSONHelper and used only
 * to post a reminder notification that opens SchoolAnnounceInfoActivity; unlike most sibling
 * handlers, no workbench refresh happens.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;

import com.prirator.android.mt.teacher.activity.SchoolAnnounceInfoActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.model.NoticeRemindTransmission;
import com.prirator.android.mt.teacher.util.JSONHelper;

/**
 * 教委通知
 *
 */
public class NoticeRemindProcessor extends AbstractSystemNotifyProcessor {

    @Override
    public void processMeta(Context context, String meta) {
        NoticeRemindTransmission noticeRemindTransmission = JSONHelper.parseObject(
                meta, NoticeRemindTransmission.class);

        // The parsed object goes to NotificationBiz as is, whatever JSONHelper returned.
        NotificationBiz.setNotificationAnnouncementRemind(context, noticeRemindTransmission, SchoolAnnounceInfoActivity.class);
    }
}

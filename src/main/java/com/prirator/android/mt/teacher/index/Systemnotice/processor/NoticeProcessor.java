/*
 * Handles school-announcement notices by business type. DELETE withdraws the announcement by
 * record id, passing its count along. ADD updates the notice unread count, tells the workbench
 * about the new record and posts a notification that opens SchoolAnnounceInfoActivity. Other types
 * are ignored, and a parse failure leaves noticeMeta null so nothing further runs.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.activity.SchoolAnnounceInfoActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.cachedatamanager.SchoolAnnouncementDataManager;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.BusinessType;
import com.prirator.android.mt.teacher.model.LocalDataOperation;
import com.prirator.android.mt.teacher.model.NoticeMeta;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 校园公告
 *
 */
public class NoticeProcessor extends AbstractSystemNotifyProcessor {

    /**
     * This private field hides the inherited public logger inside this class.
     */
    private Logger logger = LoggerFactory.getLogger(NoticeProcessor.class);

	@Override
	public void processMeta(Context context, String meta) {
		// Stays null if parsing throws, which the check below relies on.
		NoticeMeta noticeMeta = null;
		try {
			noticeMeta = JSONObject.parseObject(meta,
					NoticeMeta.class);
            // Logging runs inside the try, so an exception here is caught too; if parsing already
            // succeeded, noticeMeta keeps its value and handling continues.
            if(logger.isInfoEnabled()) {
                logger.info(noticeMeta.toString());
            }
		} catch (Exception e) {
			logger.error("exception occurred when parsing NoticeMeta.");
			e.printStackTrace();
		}

		if (noticeMeta != null) {
			String type = noticeMeta.getBusinessType();
			// The type is compared with enum constant names such as "DELETE" and "ADD"; any other
			// value falls through untouched.
			if(type.equals(BusinessType.DELETE.name())){
			       SchoolAnnouncementDataManager.getInstance().withDrawnNoticeFromServerByRecId(noticeMeta.getRecId(), noticeMeta.getCount());
			}else if (type.equals(BusinessType.ADD.name())) {
			    // The unread count is updated first, then the workbench is told about the new
			    // record, and only then is the user notified.
			    FTWorkbenchManager.getInstance().updateUnread(noticeMeta.getCount(),
			            SystemNoticeType.NOTICE, "");
			    FTWorkbenchManager.getInstance().notifyLocalUnReadCountDec(SystemNoticeType.NOTICE,
			            LocalDataOperation.NEW_NOTICE,noticeMeta.getRecId());
				NotificationBiz.setNotificationAnnouncement(context, noticeMeta,
						SchoolAnnounceInfoActivity.class);
			}
		}
	}
}

/*
 * Handles meeting changes. Every parsed change refreshes the workbench, and only changes whose
 * business type is exactly "ADD" also raise a local notification.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.model.MeetingMeta;

/**
 * 会议变更通知，新增时发本地通知
 */
public class MeetingProcessor extends AbstractSystemNotifyProcessor {
	
	@Override
	public void processMeta(Context context, String meta) {
		MeetingMeta meetingMeta = JSONObject.parseObject(meta, MeetingMeta.class);
		FTWorkbenchManager.getInstance().notifyMeetingDataRefreshUi(meetingMeta);
		// The constant comes first, so a null business type compares false; types such as "UPDATE"
		// or lowercase "add" only refresh.
		if("ADD".equals(meetingMeta.getBusinessType())){
			NotificationBiz.setMeetingNotification(context, meetingMeta);
		}

	}
}

/*
 * Handles internal sub-messages. The payload is parsed into a SubMsgTransmission, the workbench is
 * refreshed, and then a notification is posted; any failure is logged and swallowed.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.model.SubMsgTransmission;

/**
 * 内部消息体
 */
public class InternalProcessor extends AbstractSystemNotifyProcessor {

	@Override
	public void processMeta(Context context, String meta) {
		try {
			SubMsgTransmission subMsgTransmission = JSONObject.parseObject(meta,
					SubMsgTransmission.class);

			// A null parse result skips both the refresh and the notification.
			if (null != subMsgTransmission) {
				FTWorkbenchManager.getInstance().notifySubMsgDataRefreshUi(subMsgTransmission);
				NotificationBiz.setNotificationSubMsg(context, subMsgTransmission);
			}
		} catch (Exception e) {
			logger.error("exception occurred when parsing HOMEWORK meta.");
			e.printStackTrace();
		}
	}
}

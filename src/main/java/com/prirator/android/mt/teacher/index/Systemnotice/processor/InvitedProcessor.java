/*
 * Handles parent-visit notices. The payload is parsed into a SecurityMsg, the workbench visit data
 * is refreshed, and a security notification keyed "visit_detail_id" that opens VisitDetailActivity
 * is posted.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.activity.VisitDetailActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.model.SecurityMsg;

/**
 * 家长来访，对应系统消息家长来访
 *
 */
public class InvitedProcessor extends AbstractSystemNotifyProcessor {

	@Override
	public void processMeta(Context context, String meta) {
		try {
			// The message id is left as parsed; the attendance handler, by contrast, overwrites it
			// with the user id.
			SecurityMsg subMsg = JSONObject.parseObject(meta, SecurityMsg.class);
			FTWorkbenchManager.getInstance().notifyVisitDataRefreshUi(subMsg);
			NotificationBiz.setSecurityNotification(context, "visit_detail_id", subMsg, VisitDetailActivity.class);
		} catch (Exception e) {
			logger.error("exception occurred when parsing HOMEWORK meta.");
			e.printStackTrace();
		}
	}
}

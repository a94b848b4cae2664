/*
 * Handles leave notices. The payload is parsed into a SecurityMsg, the workbench leave data is
 * refreshed, and a security notification keyed "leave_detail_id" that opens LeaveDetailActivity is
 * posted.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.activity.LeaveDetailActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.model.SecurityMsg;

/**
 * 请假，对应系统消息请假
 *
 */
public class LeaveProcessor extends AbstractSystemNotifyProcessor {

	@Override
	public void processMeta(Context context, String meta) {
		try {
			SecurityMsg subMsg = JSONObject.parseObject(meta, SecurityMsg.class);
			FTWorkbenchManager.getInstance().notifyLeaveDataRefreshUi(subMsg);
			// Uses the same helper as the visit and attendance handlers; only the key and the
			// target activity differ.
			NotificationBiz.setSecurityNotification(context, "leave_detail_id", subMsg, LeaveDetailActivity.class);
		} catch (Exception e) {
			logger.error("exception occurred when parsing Leave meta.");
			e.printStackTrace();
		}
	}
}

/*
 * Handles parcel notices. It parses the payload and hands RunnableFactory a task that posts a
 * workbench refresh onto MTApplication's handler. It then posts a reminder notification that opens
 * ExpressManageActivity.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.activity.ExpressManageActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.model.ExpressTransmission;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.postevent.RunnableFactory;

/**
 * 快递
 *
 */
public class ExpressProcessor extends AbstractSystemNotifyProcessor {

	@Override
	public void processMeta(Context context, String meta) {
		// Declared final so the nested anonymous runnables can capture it.
		final ExpressTransmission expressTransmission = JSONHelper.parseObject(
				meta, ExpressTransmission.class);

		RunnableFactory.createExpressCountRunnable(new Runnable() {
			@Override
			public void run() {
				// Posting to the handler moves the workbench update onto that handler's looper
				// thread, whichever thread runs the outer task.
				MTApplication.myHandler.post(new Runnable() {
					@Override
					public void run() {
						FTWorkbenchManager.getInstance().notifyExpressDataRefreshUi(expressTransmission);
					}
				});
			}
		});

        // The notification is issued straight away; it does not wait for the scheduled refresh.
        NotificationBiz.setNotificationExpressRemind(context, expressTransmission, ExpressManageActivity.class);
	}
}

/*
 * Handles HTML-app notices the same way parcel notices are handled. It parses the payload and asks
 * RunnableFactory to schedule a refresh that runs on MTApplication's handler. It then posts a
 * reminder that opens HtmlAppActivity.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.activity.HtmlAppActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.model.HtmlAppTransmission;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.postevent.RunnableFactory;

/**
 * Html app应用
 *
 */
public class HtmlAppProcessor extends AbstractSystemNotifyProcessor {

	@Override
	public void processMeta(Context context, String meta) {
		// Declared final so the nested runnables can capture it.
		final HtmlAppTransmission htmlAppTransmission = JSONHelper.parseObject(
				meta, HtmlAppTransmission.class);

		RunnableFactory.createHtmlAppCountRunnable(new Runnable() {
			@Override
			public void run() {
				// The inner post moves the workbench update onto the handler's thread, whatever
				// thread runs the outer task.
				MTApplication.myHandler.post(new Runnable() {
					@Override
					public void run() {
						FTWorkbenchManager.getInstance().notifyHtmlAppDataRefreshUi(htmlAppTransmission);
					}
				});
			}
		});


		// The reminder is posted at once, independent of when the refresh task runs.
		NotificationBiz.setNotificationHtmlAppRemind(context, htmlAppTransmission, HtmlAppActivity.class);
	}
}

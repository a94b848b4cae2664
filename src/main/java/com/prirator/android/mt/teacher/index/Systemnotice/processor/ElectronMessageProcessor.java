/*
 * Handles electronic-message notices. The payload is parsed into an ElectronMsgTransmission, the
 * workbench is told to refresh, and then a notification that opens ElectronMsgDetailActivity is
 * posted.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.activity.ElectronMsgDetailActivity;
import com.prirator.android.mt.teacher.biz.NotificationBiz;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.model.ElectronMsgTransmission;

/**
 * 阳光驿站
 */
public class ElectronMessageProcessor extends AbstractSystemNotifyProcessor {

    @Override
    public void processMeta(Context context, String meta) {
        try {
            ElectronMsgTransmission electronMsgTransmission = JSONObject.parseObject(meta, ElectronMsgTransmission.class);
            // A null parse result skips both the UI refresh and the notification.
            if(null != electronMsgTransmission){
                FTWorkbenchManager.getInstance().notifyElectronMsgDataRefreshUi(electronMsgTransmission);
                NotificationBiz.setElectronMsgNotification(context, electronMsgTransmission, ElectronMsgDetailActivity.class);
            }
        } catch (Exception e) {
            logger.error("exception occurred when parsing ElectronMsgTransmission meta.");
            e.printStackTrace();
        }
    }
}

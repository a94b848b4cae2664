/*
 * Asks the SDK service from MTApplication to fetch system notifications asynchronously; a
 * RemoteException is only printed.
 */
package com.prirator.android.mt.teacher.biz;

import android.os.RemoteException;

import com.prirator.android.mt.teacher.MTApplication;

/**
 * 拉取系统通知消息
 * 
 */
public class GetSysNtyBiz {
    public static void fetchSysNty() {
        try {
            MTApplication.getSdkService().asyncGetSysNty();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

package com.prirator.android.mt.teacher.model;

import android.os.Bundle;

/**
 * 界面重新刷新数据接口
 */
public interface NotificationRefreshInterface {

    //是否刷新（刷新）
    int REFRESH = 1000;
    //是否刷新 (不刷新)
    int NOREFRESH = 1001;
    //有返回结果的刷新
    int LOCALDATA = 1002;
    //RESULT 根据返回值决定是否刷新
    int RESULT = 1003;

    //是否需要重新刷新数据
    void refresh(int resultAndRefresh);

    /**
     * Same as refresh(int), but with extra data for the screen; data may be null.
     */
    void refresh(int resultAndRefresh, Bundle data);
}

/*
 * Callbacks a meeting list screen implements so a loader can add newer or older MeetingInfo pages
 * and report empty data, end of list, failure, no network, and load or refresh completion.
 */
package com.prirator.android.mt.teacher.activity.interfaces;

import com.prirator.android.mt.teacher.model.MeetingInfo;

import java.util.List;

public interface IMeetingInfoView {

    public void addNewData(List<MeetingInfo> data);

    public void addOldData(List<MeetingInfo> data);

    public void showNoData();

    public void showNoMoreLoad();

    public void requestDataFail();
    
    public void loadFinish();
    
    public void showNoNet();
    
    public void refreshFinish();
}

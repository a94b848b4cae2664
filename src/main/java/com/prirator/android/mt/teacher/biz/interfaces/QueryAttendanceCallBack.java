/*
 * Callback for attendance message queries. It has separate success and failure methods for refresh
 * and for load-more, plus one for null data.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

import com.prirator.android.mt.teacher.model.AttendanceMsgBean;

import java.util.List;

public interface QueryAttendanceCallBack {

    void refreshAttenSuccess(List<AttendanceMsgBean> list);

    void loadAttenSuccess(List<AttendanceMsgBean> list);

    void refreshAttenFail();

    void loadAttenFail();

    void getAttenDataNull();
}

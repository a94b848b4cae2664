/*
 * Declares the callbacks a leave list screen receives: success, empty and failure results,
 * separately for a refresh and for loading more, plus an undealt count.
 */
package com.prirator.android.mt.teacher.biz.teacherleave;

import com.prirator.android.mt.teacher.model.leave.TeacherLeaveMsgBean;

import java.util.List;

public interface ITeacherLeaveManagerView {
    void refreshLeaveMsgSuccess(List<TeacherLeaveMsgBean> mList);

    void refreshLeaveMsgNull();

    void refreshLeaveMsgFail();

    void loadLeaveMsgSuccess(List<TeacherLeaveMsgBean> mList);

    void loadLeaveMsgNull();

    void loadLeaveMsgFail();

    void onGetUnDealCount(int unDealCount);
}

/*
 * Groups two class lists for a question reply: classes that submitted answers, as OtherClassInfo,
 * and classes that were selected, as SelectClassInfo. Both start null and are stored and returned
 * by reference.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

public class QuesReplyInfo implements Serializable {

    /**
     * 其它班级提交答案列表
     */
    private List<OtherClassInfo> answGradeClassList;
    /**
     * 被选中班级列表
     */
    private List<SelectClassInfo> selectClassList;

    public List<OtherClassInfo> getAnswGradeClassList() {
        return answGradeClassList;
    }

    public void setAnswGradeClassList(List<OtherClassInfo> answGradeClassList) {
        this.answGradeClassList = answGradeClassList;
    }

    public List<SelectClassInfo> getSelectClassList() {
        return selectClassList;
    }

    public void setSelectClassList(List<SelectClassInfo> selectClassList) {
        this.selectClassList = selectClassList;
    }
}

/*
 * Immutable event naming the class, homework, answer and student that a reply change concerns. The
 * constructor derives the update type from whether an answer id was given, so a listener can
 * refresh one row or reload everything.
 */
package com.prirator.android.mt.teacher.event;

import java.io.Serializable;

/**
 * 作业回复变更事件：设置或取消优秀、删除回复后发出，作业回复列表与班级回复情况据此刷新。
 */
@SuppressWarnings("serial")
public class AssignmentEvent implements Serializable {

    /** 只更新该回答（answerId）所在的一条 */
    public static final int UPDATE_SINGLE = 0;
    /** 整个回复被删除（answerId 为空），重新加载全部 */
    public static final int UPDATE_ALL = 1;

    private String classId;
    private String homeWorkId;
    private String answerId;
    private String userId;
    private int updateType;

    /**
     * @param classId    班级id
     * @param homeWorkId 作业id
     * @param answerId   回答id，为空表示整个回复
     * @param userId     回复的学生id
     */
    public AssignmentEvent(String classId, String homeWorkId, String answerId, String userId) {
        this.classId = classId;
        this.homeWorkId = homeWorkId;
        this.answerId = answerId;
        this.userId = userId;
        // A null or zero-length answerId yields UPDATE_ALL (1), and any other id yields
        // UPDATE_SINGLE (0).
        this.updateType = (answerId == null || answerId.length() == 0) ? UPDATE_ALL : UPDATE_SINGLE;
    }

    public String getClassId() {
        return classId;
    }

    public String getHomeWorkId() {
        return homeWorkId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getUserId() {
        return userId;
    }

    public int getUpdateType() {
        return updateType;
    }
}

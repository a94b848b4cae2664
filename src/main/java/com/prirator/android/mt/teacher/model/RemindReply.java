/*
 * Builds the homework reminder request: one homework id and the list of user ids to remind.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 提醒学生提交作业的请求体（app.url.homework.teacher + reminds 的 json 参数）。
 */
public class RemindReply implements Serializable {

    /**
     * 作业id
     */
    private String homeworkId;
    /**
     * 被提醒的学生id
     */
    private List<String> userIds;

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    /**
     * Sent as given; duplicates or an empty list are not filtered here.
     */
    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}

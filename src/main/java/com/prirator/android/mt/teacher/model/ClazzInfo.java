/*
 * Serializable record of reply statistics: a count and a student list for those who have not
 * replied, and the same pair for those who have. Counts and lists are set separately, and nothing
 * here keeps a count equal to its list's size.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 回复统计对象
 * </p>
 */

public class ClazzInfo implements Serializable {

    /**
     * 未回复人数
     */
    private int           noReplyNum;
    /**
     * 未回复人集合
     */
    private List<Student> noReplyUsers;

    /**
     * 已回复人数
     */
    private int           replyNum;

    /**
     * 已回复人集合
     */
    private List<Student> replyUsers;

    public int getNoReplyNum() {
        return noReplyNum;
    }

    public void setNoReplyNum(int noReplyNum) {
        this.noReplyNum = noReplyNum;
    }

    /**
     * Null until set; the list is returned as stored, not copied.
     */
    public List<Student> getNoReplyUsers() {
        return noReplyUsers;
    }

    public void setNoReplyUsers(List<Student> noReplyUsers) {
        this.noReplyUsers = noReplyUsers;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public List<Student> getReplyUsers() {
        return replyUsers;
    }

    public void setReplyUsers(List<Student> replyUsers) {
        this.replyUsers = replyUsers;
    }

    @Override
    public String toString() {
        return "ClassInfo{" +
            "noReplyNum=" + noReplyNum +
            ", noReplyUsers=" + noReplyUsers +
            ", replyNum=" + replyNum +
            ", replyUsers=" + replyUsers +
            '}';
    }
}

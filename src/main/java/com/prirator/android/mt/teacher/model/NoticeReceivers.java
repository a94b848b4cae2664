/*
 * Holds the three receiver lists of a sent notice: groups, teacher ids as strings, and classes.
 * Each getter returns the stored list itself, so later changes a caller makes to it show up here,
 * and toString prints all three lists.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 发送的通知 接收者
 */

public class NoticeReceivers implements Serializable {

    /**
     * 通知接收者  班组
     */
    private List<SignUpGroup> groupUsers;

    /**
     * 通知接收者 用户
     */
    private List<String> teachers;
    /**
     * 通知接收者  班级
     */
    private List<Clazz> users;

    public List<String> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<String> teachers) {
        this.teachers = teachers;
    }

    /**
     * Returns the class list held in users; it is null until setUsers is called.
     */
    public List<Clazz> getUsers() {
        return users;
    }

    public void setUsers(List<Clazz> users) {
        this.users = users;
    }

    public List<SignUpGroup> getGroupUsers() {
        return groupUsers;
    }

    public void setGroupUsers(List<SignUpGroup> groupUsers) {
        this.groupUsers = groupUsers;
    }

    @Override
    public String toString() {
        return "NoticeReceivers{" +
                "groupUsers=" + groupUsers +
                ", teachers=" + teachers +
                ", users=" + users +
                '}';
    }
}

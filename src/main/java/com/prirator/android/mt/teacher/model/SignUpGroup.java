/*
 * Describes one sign-up group among a notice's receivers: a numeric code, a name, a head count and
 * the member list. groupCount is stored as given and is not derived from users, so the two can
 * differ.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 通知接收者中的报名分组：分组编号、名称、人数和成员。
 */
public class SignUpGroup implements Serializable {

    /**
     * 分组编号
     */
    private int groupCode;
    /**
     * 分组名称
     */
    private String groupName;
    /**
     * 人数
     */
    private int groupCount;
    /**
     * 成员
     */
    private List<SignUpUser> users;

    public int getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(int groupCode) {
        this.groupCode = groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    /**
     * Returns the list field itself, which is null until setUsers is called.
     */
    public List<SignUpUser> getUsers() {
        return users;
    }

    public void setUsers(List<SignUpUser> users) {
        this.users = users;
    }
}

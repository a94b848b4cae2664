/*
 * Describes one row of a group list: an int icon resource id and a name, both stored without
 * checks.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 群组列表的一项：图标资源和群名称。
 */
public class GroupIntro implements Serializable {

    /**
     * 图标资源id
     */
    private int groupIcon;
    /**
     * 群名称
     */
    private String groupName;

    /**
     * Defaults to 0 when never set.
     */
    public int getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(int groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}

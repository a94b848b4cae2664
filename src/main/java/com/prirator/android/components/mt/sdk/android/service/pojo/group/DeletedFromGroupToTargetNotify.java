/*
 * Serializable group id and group name for the user who was removed, so the app can show the name
 * of the group along with its id. Neither field is checked.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * 告知被移出者
 */
public class DeletedFromGroupToTargetNotify implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private String groupName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}

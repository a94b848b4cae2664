/*
 * Serializable group id and user id that tell a group admin the invited user declined to join.
 * Both strings are stored as given, with no checks.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * 告知管理员：被邀请者拒绝入群
 */
public class DisagreeInviteUserJoinGroupNotify implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private String userId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

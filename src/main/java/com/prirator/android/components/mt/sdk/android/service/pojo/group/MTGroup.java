/*
 * Serializable group or discussion group, with its members keyed by user id. The LinkedHashMap
 * keeps members in first-insert order. addOrUpdateGroupUser replaces an existing entry in place
 * and keeps its position, so adding the same member twice leaves one entry that holds the newer
 * data.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 群或讨论组，及其成员（按用户编号）
 */
public class MTGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private String groupName;
    private Map<String, MTGroupUser> groupUsers = new LinkedHashMap<String, MTGroupUser>();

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

    public Map<String, MTGroupUser> getGroupUsers() {
        return groupUsers;
    }

    public void setGroupUsers(Map<String, MTGroupUser> groupUsers) {
        this.groupUsers = groupUsers;
    }

    public void addOrUpdateGroupUser(MTGroupUser user) {
        groupUsers.put(user.getUserId(), user);
    }
}

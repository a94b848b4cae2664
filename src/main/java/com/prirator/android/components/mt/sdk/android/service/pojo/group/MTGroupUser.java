/*
 * Serializable member of a group or discussion group: the group id, the user id, the nickname used
 * inside that group, and a Messages.UserType. MTGroup keys members by getUserId, so set the user
 * id before adding a member there. A member without one lands under the null key, and every such
 * member shares it.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * 群（讨论组）成员
 */
public class MTGroupUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private String userId;
    private String groupNickName;
    private Messages.UserType userType;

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

    public String getGroupNickName() {
        return groupNickName;
    }

    public void setGroupNickName(String groupNickName) {
        this.groupNickName = groupNickName;
    }

    public Messages.UserType getUserType() {
        return userType;
    }

    public void setUserType(Messages.UserType userType) {
        this.userType = userType;
    }
}

/*
 * Request payload for adding a friend: the target user's id, a source friend group id and a
 * free-form ext string. All three start null and are filled only through the setters.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;

/**
 * 加好友请求（asyncAddFriend）
 */
public class AddFriendAction implements Serializable {
    private static final long serialVersionUID = 1L;

    private String targetFriendUserId;
    private String srcFriendGroupId;
    private String ext;

    public String getTargetFriendUserId() {
        return targetFriendUserId;
    }

    public void setTargetFriendUserId(String targetFriendUserId) {
        this.targetFriendUserId = targetFriendUserId;
    }

    public String getSrcFriendGroupId() {
        return srcFriendGroupId;
    }

    public void setSrcFriendGroupId(String srcFriendGroupId) {
        this.srcFriendGroupId = srcFriendGroupId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}

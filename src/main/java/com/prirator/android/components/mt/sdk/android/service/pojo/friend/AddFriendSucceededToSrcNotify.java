/*
 * Serializable holder of one user id. MTCore fills it from a successful add-friend result meant
 * for the requester and passes it to the app's onAddFriendSucceededToSrcNotify hook.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;

/**
 * 告知请求方：对方已成为好友
 */
public class AddFriendSucceededToSrcNotify implements Serializable {
    private static final long serialVersionUID = 1L;

    private String targetFriendUserId;

    public String getTargetFriendUserId() {
        return targetFriendUserId;
    }

    public void setTargetFriendUserId(String targetFriendUserId) {
        this.targetFriendUserId = targetFriendUserId;
    }
}

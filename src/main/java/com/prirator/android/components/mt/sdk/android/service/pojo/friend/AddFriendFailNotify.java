/*
 * Carries only the id of the user who refused the request.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;

/**
 * 告知请求方：对方拒绝了加好友请求
 */
public class AddFriendFailNotify implements Serializable {
    private static final long serialVersionUID = 1L;

    private String targetFriendUserId;

    public String getTargetFriendUserId() {
        return targetFriendUserId;
    }

    public void setTargetFriendUserId(String targetFriendUserId) {
        this.targetFriendUserId = targetFriendUserId;
    }
}

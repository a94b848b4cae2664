/*
 * Serializable online status of one user: the user id and a Messages.Status value. MTCore builds
 * one for each UserBase it converts from server user info, and repeats the user id here.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.status;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * 用户在线状态
 */
public class UserStatusData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private Messages.Status status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Messages.Status getStatus() {
        return status;
    }

    public void setStatus(Messages.Status status) {
        this.status = status;
    }
}

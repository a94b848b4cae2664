/*
 * Carries only one value, srcUserId, the id of the user who added the receiver directly.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;

/**
 * 告知被加方：对方已直接加其为好友（无需验证）
 */
public class AddAndAgreeFriendSucceededToTargetNotify implements Serializable {
    private static final long serialVersionUID = 1L;

    private String srcUserId;

    public String getSrcUserId() {
        return srcUserId;
    }

    public void setSrcUserId(String srcUserId) {
        this.srcUserId = srcUserId;
    }
}

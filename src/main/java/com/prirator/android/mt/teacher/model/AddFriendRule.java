/*
 * Carries the friend-request rule of one target user as a simple bean. Both fields stay null until
 * they are set.
 */
package com.prirator.android.mt.teacher.model;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * 对方设置的加好友验证规则，由 SDKCallback.onFriendRuleNotify 通过 EventBus 发出。
 */
public class AddFriendRule implements Serializable {

    /**
     * 要添加的用户id
     */
    private String targetUserId;
    /**
     * 验证规则：无需验证、需要验证、拒绝添加
     */
    private Messages.ValidateRule validateRule;

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    /**
     * Returns the protobuf enum value as stored, which is null if setValidateRule was never
     * called.
     */
    public Messages.ValidateRule getValidateRule() {
        return validateRule;
    }

    public void setValidateRule(Messages.ValidateRule validateRule) {
        this.validateRule = validateRule;
    }
}

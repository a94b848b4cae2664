/*
 * Pair of protobuf ValidateRule values: one applied to friend requests and one to group joins.
 * Each is null until it is set.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * 用户设置：加好友、加群的验证规则。
 */
public class UserSettingData implements Serializable {
    private static final long serialVersionUID = 1L;

    private Messages.ValidateRule friendRule;
    private Messages.ValidateRule groupRule;

    public Messages.ValidateRule getFriendRule() {
        return friendRule;
    }

    public void setFriendRule(Messages.ValidateRule friendRule) {
        this.friendRule = friendRule;
    }

    public Messages.ValidateRule getGroupRule() {
        return groupRule;
    }

    public void setGroupRule(Messages.ValidateRule groupRule) {
        this.groupRule = groupRule;
    }
}

/*
 * Serializable triple of a group id, a user id and a Messages.ValidateRule, which ties a
 * join-validation rule to one member in one group. Unlike GroupRuleData it also names the user. No
 * field is checked or given a default, so each may be null.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * 成员在群里的验证规则
 */
public class GroupUserRuleData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private String userId;
    private Messages.ValidateRule rule;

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

    public Messages.ValidateRule getRule() {
        return rule;
    }

    public void setRule(Messages.ValidateRule rule) {
        this.rule = rule;
    }
}

/*
 * Serializable settings that one member keeps for a group: whether nicknames are shown and whether
 * the group is on no-disturb. Both are Messages.Enable values from the protocol's generated
 * classes rather than booleans, so each is null until set, which is not the same as off.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * 成员对群的设置
 */
public class GroupSettingData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private Messages.Enable showNickName;
    private Messages.Enable noDisturb;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Messages.Enable getShowNickName() {
        return showNickName;
    }

    public void setShowNickName(Messages.Enable showNickName) {
        this.showNickName = showNickName;
    }

    public Messages.Enable getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(Messages.Enable noDisturb) {
        this.noDisturb = noDisturb;
    }
}

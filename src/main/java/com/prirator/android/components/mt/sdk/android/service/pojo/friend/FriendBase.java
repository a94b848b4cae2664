/*
 * Serializable record of one friend entry inside a friend group: the friend's user id, the id of
 * the group holding it, a remark and a no-disturb flag. MTCore builds one for each friend of each
 * group it receives, and copies the group id from the enclosing group rather than from the friend
 * data.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;

/**
 * 好友
 */
public class FriendBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private String friendUserId;
    private String friendGroupId;
    private String remark;
    private boolean noDisturb;

    public String getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(String friendUserId) {
        this.friendUserId = friendUserId;
    }

    public String getFriendGroupId() {
        return friendGroupId;
    }

    public void setFriendGroupId(String friendGroupId) {
        this.friendGroupId = friendGroupId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
    }
}

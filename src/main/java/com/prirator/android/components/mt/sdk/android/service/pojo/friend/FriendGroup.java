/*
 * Serializable friend group: an id, a name, a numeric type copied as received, and the ordered
 * list of its friends. The list starts empty, so addFriend works on a new instance, and MTCore
 * fills groups this way while it converts a server friend-groups list.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组
 */
public class FriendGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String friendGroupId;
    private String friendGroupName;
    private int friendGroupType;
    private List<FriendBase> friends = new ArrayList<FriendBase>();

    public String getFriendGroupId() {
        return friendGroupId;
    }

    public void setFriendGroupId(String friendGroupId) {
        this.friendGroupId = friendGroupId;
    }

    public String getFriendGroupName() {
        return friendGroupName;
    }

    public void setFriendGroupName(String friendGroupName) {
        this.friendGroupName = friendGroupName;
    }

    public int getFriendGroupType() {
        return friendGroupType;
    }

    public void setFriendGroupType(int friendGroupType) {
        this.friendGroupType = friendGroupType;
    }

    /**
     * Returns the live list, so changes made through it show up in this group and in
     * FriendGroups.sizeOfFriends.
     */
    public List<FriendBase> getFriends() {
        return friends;
    }

    /**
     * Replaces the list reference; after a null argument, later addFriend calls throw
     * NullPointerException.
     */
    public void setFriends(List<FriendBase> friends) {
        this.friends = friends;
    }

    public void addFriend(FriendBase friend) {
        friends.add(friend);
    }
}

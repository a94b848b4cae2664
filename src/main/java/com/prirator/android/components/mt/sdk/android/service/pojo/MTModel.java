/*
 * Holds the logged-in user's id together with the known users, the friend groups, the groups and
 * the discussions. Users are looked up and merged by user id while holding the list's own lock;
 * the other members are plain references.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo;

import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 登录用户的 IM 数据：已知用户、好友分组、群、讨论组。
 */
public class MTModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    /**
     * A synchronized list; the lookups still lock it explicitly, because iterating a synchronized
     * list requires the caller to hold its monitor.
     */
    private List<UserBase> users = Collections.synchronizedList(new ArrayList<UserBase>());
    private FriendGroups friendGroups;
    private MTGroups groups = new MTGroups();
    private MTGroups discussions = new MTGroups();

    /**
     * Leaves userId and friendGroups null; only the userId constructor creates the FriendGroups,
     * while groups and discussions start empty with either constructor.
     */
    public MTModel() {
    }

    public MTModel(String userId) {
        this.userId = userId;
        this.friendGroups = new FriendGroups(userId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<UserBase> getUsers() {
        return users;
    }

    public void setUsers(List<UserBase> users) {
        this.users = users;
    }

    /**
     * Linear scan that returns the first user whose id equals the argument, or null if none does;
     * the argument must not be null.
     */
    public UserBase getUserBase(String userId) {
        synchronized (users) {
            for (UserBase user : users) {
                if (userId.equals(user.getUserId())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Adds the user, or, with overwrite, replaces the known one with the same id.
     */
    public void addOrUpdateUserBase(UserBase userBase, boolean overwrite) {
        // The lock is held across both the scan and the add, so two callers cannot both add the
        // same id. With overwrite false, an existing entry is kept and the new object is dropped;
        // with true, the new object replaces the entry at the same index.
        synchronized (users) {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).getUserId().equals(userBase.getUserId())) {
                    if (overwrite) {
                        users.set(i, userBase);
                    }
                    return;
                }
            }
            users.add(userBase);
        }
    }

    public FriendGroups getFriendGroups() {
        return friendGroups;
    }

    public void setFriendGroups(FriendGroups friendGroups) {
        this.friendGroups = friendGroups;
    }

    public MTGroups getGroups() {
        return groups;
    }

    public void setGroups(MTGroups groups) {
        this.groups = groups;
    }

    public MTGroups getDiscussions() {
        return discussions;
    }

    public void setDiscussions(MTGroups discussions) {
        this.discussions = discussions;
    }
}

/*
 * Holds all friend groups of one user, shaped for a two-level list: groups by position, then
 * friends by position inside a group. Besides Java serialization it is Parcelable, and it hands
 * parceling to JsonParcels in both directions, so it can travel to the app in binder callbacks
 * such as onFriendGroupsChanged. The fastjson annotation leaves a property named stability out of
 * its JSON.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONType;

import com.prirator.android.components.mt.sdk.android.service.pojo.JsonParcels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个用户的全部好友分组
 */
@JSONType(ignores = "stability")
public class FriendGroups implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Built by JsonParcels for this class, so reading from a parcel mirrors what writeToParcel
     * delegates.
     */
    public static final Creator<FriendGroups> CREATOR = JsonParcels.creator(FriendGroups.class);

    private String userId;
    private List<FriendGroup> friendGroups = new ArrayList<FriendGroup>();

    public FriendGroups() {
    }

    public FriendGroups(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<FriendGroup> getFriendGroups() {
        return friendGroups;
    }

    public void setFriendGroups(List<FriendGroup> friendGroups) {
        this.friendGroups = friendGroups;
    }

    /** 分组数 */
    public int size() {
        return friendGroups.size();
    }

    public FriendGroup getFriendGroup(int groupPosition) {
        return friendGroups.get(groupPosition);
    }

    /** 第 groupPosition 组的好友数 */
    public int sizeOfFriends(int groupPosition) {
        // Throws IndexOutOfBoundsException for a position outside 0..size()-1, and so do
        // getFriendGroup and getFriendBase; an out-of-range childPosition fails the same way.
        return friendGroups.get(groupPosition).getFriends().size();
    }

    public FriendBase getFriendBase(int groupPosition, int childPosition) {
        return friendGroups.get(groupPosition).getFriends().get(childPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}

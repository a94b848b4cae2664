/*
 * Basic IM user data, both Serializable and Parcelable. Its protocol-typed head type and teacher
 * type default to SYSTEM and COMMON. MTCore builds these from server user info and keeps them in
 * its user pool, and parceling goes through JsonParcels, which also supplies CREATOR. The two
 * derived getters, getDisplayName and isInfoComplete, are marked not to be serialized by fastjson,
 * so only stored fields go out as properties.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.prirator.android.components.mt.sdk.android.service.pojo.JsonParcels;
import com.prirator.android.components.mt.sdk.android.service.pojo.status.UserStatusData;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * IM 用户的基本信息。ext 是应用自己的扩展数据（教师或联系人资料），只在应用进程里设置，
 * 不经过 binder。
 */
@JSONType(ignores = "stability")
public class UserBase implements Parcelable, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public static final Creator<UserBase> CREATOR = JsonParcels.creator(UserBase.class);

    private String userId;
    private String userName;
    private String userNickName;
    private String userSignature;
    private String userHeadId;
    /**
     * These defaults hold until MTCore's conversion or a setter overwrites them; JSON input
     * without these keys keeps them.
     */
    private Messages.HeadType userHeadType = Messages.HeadType.SYSTEM;
    private Messages.TeacherType teacherType = Messages.TeacherType.COMMON;
    private UserStatusData statusData;
    private Object ext;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
    }

    public String getUserHeadId() {
        return userHeadId;
    }

    public void setUserHeadId(String userHeadId) {
        this.userHeadId = userHeadId;
    }

    public Messages.HeadType getUserHeadType() {
        return userHeadType;
    }

    public void setUserHeadType(Messages.HeadType userHeadType) {
        this.userHeadType = userHeadType;
    }

    public Messages.TeacherType getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(Messages.TeacherType teacherType) {
        this.teacherType = teacherType;
    }

    public UserStatusData getStatusData() {
        return statusData;
    }

    public void setStatusData(UserStatusData statusData) {
        this.statusData = statusData;
    }

    public Object getExt() {
        return ext;
    }

    public void setExt(Object ext) {
        this.ext = ext;
    }

    /** 昵称，没有昵称时为账号名 */
    @JSONField(serialize = false)
    public String getDisplayName() {
        // Empty and null nicknames both fall back to the account name; for example, nickname ""
        // with userName "u1" gives "u1". When both are null the result is null.
        return userNickName != null && userNickName.length() > 0 ? userNickName : userName;
    }

    /** 已从服务器取得资料 */
    @JSONField(serialize = false)
    public boolean isInfoComplete() {
        // An empty userName counts as incomplete, just like null; MTCore's conversion fills
        // userName from server user info.
        return userName != null && userName.length() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The extra argument names the property JsonParcels is to leave out, so ext never goes
        // into the parcel.
        JsonParcels.write(dest, this, "ext");
    }
}

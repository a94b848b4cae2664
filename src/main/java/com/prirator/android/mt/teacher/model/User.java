/*
 * Represents one user in a class, and also one choice in notice receiver selection. chooser, join
 * and remind are kept as int flags, and display as a boolean. Instances travel both through Java
 * serialization and through an Android Parcel. writeToParcel writes the six fields in a fixed
 * order, the protected constructor reads them back in that same order, and CREATOR ties the two
 * together.
 */
package com.prirator.android.mt.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 班级中的一个用户（学生或老师），也是通知接收者选择中的一项。
 * chooser：1 已选中，0 未选中；join：1 已提交，0 未提交；remind：1 已提醒，0 未提醒。
 * Clazz 以 Parcel 和 Java 序列化两种方式携带用户列表，因此同时实现两者。
 */
public class User implements Serializable, Parcelable {

    /**
     * Fixes the serialization version, so serialized instances still match this class while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 姓名
     */
    private String userRealName;

    /**
     * 是否选中：1 已选中，0 未选中
     */
    private int chooser;

    /**
     * 是否已提交：1 已提交，0 未提交
     */
    private int join;

    /**
     * 是否已提醒：1 已提醒，0 未提醒
     */
    private int remind;

    /**
     * 是否显示
     */
    private boolean display;

    /**
     * Leaves all fields at their defaults: null strings, 0 for each int flag, and display false.
     */
    public User() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public int getChooser() {
        return chooser;
    }

    public void setChooser(int chooser) {
        this.chooser = chooser;
    }

    public int getJoin() {
        return join;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    @Override
    public String toString() {
        return "User{" +
                "userId='" + userId + '\'' +
                ", userRealName='" + userRealName + '\'' +
                ", chooser=" + chooser +
                ", join=" + join +
                ", remind=" + remind +
                ", display=" + display +
                '}';
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected User(Parcel in) {
        userId = in.readString();
        userRealName = in.readString();
        chooser = in.readInt();
        join = in.readInt();
        remind = in.readInt();
        // display travels as a byte, 1 for true and 0 for false. Any non-zero byte reads back as
        // true.
        display = in.readByte() != 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, which means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly. A new field must be added at the
        // same position in both places, or every later field reads the wrong value.
        dest.writeString(userId);
        dest.writeString(userRealName);
        dest.writeInt(chooser);
        dest.writeInt(join);
        dest.writeInt(remind);
        dest.writeByte((byte) (display ? 1 : 0));
    }
}

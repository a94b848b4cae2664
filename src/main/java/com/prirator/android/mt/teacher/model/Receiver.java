/*
 * Names one notice receiver by user id and real name, both starting as empty strings. Two
 * receivers are equal only when both fields match, and hashCode mixes the same two fields so equal
 * receivers hash alike, which lets duplicates collapse in a set.
 */
package com.prirator.android.mt.teacher.model;

public class Receiver {
    /**
     * 接收者ID
     */
    String userId = "";
    /**
     * 接收者真实姓名
     */
    String userRealName = "";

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Receiver receiver = (Receiver) o;

        // Null-safe comparison: a null id equals only another null id.
        if (userId != null ? !userId.equals(receiver.userId) : receiver.userId != null)
            return false;
        return !(userRealName != null ? !userRealName.equals(receiver.userRealName) : receiver.userRealName != null);

    }

    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (userRealName != null ? userRealName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Receiver{" +
                "userId='" + userId + '\'' +
                ", userRealName='" + userRealName + '\'' +
                '}';
    }
}

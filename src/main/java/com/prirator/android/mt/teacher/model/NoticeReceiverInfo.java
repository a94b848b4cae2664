/*
 * Describes one recipient row with read, reply and remind state plus a timestamp, all set only
 * through setters or JSON. Except for the isdx accessors, the getters and setters follow bean
 * naming, so JSON keys match the field names. The remind flag is an int, not a boolean.
 */
package com.prirator.android.mt.teacher.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 通知的一个接收者及其阅读、回复、提醒状态。
 * remind：0 未提醒，1 已提醒；isdx 为 true 表示该接收者只能通过短信接收（不可在应用内提醒）。
 */
public class NoticeReceiverInfo implements Serializable {

    /**
     * 用户id
     */
    private String userId;

    /**
     * 姓名
     */
    private String userRealName;

    /**
     * 是否为老师
     */
    private boolean teacher;

    /**
     * 是否为报名分组中的用户
     */
    private boolean signUp;

    /**
     * 是否已读
     */
    private boolean read;

    /**
     * 是否已回复（问卷）
     */
    private boolean reply;

    /**
     * 是否已提醒：0 未提醒，1 已提醒
     */
    private int remind;

    /**
     * 是否短信接收
     */
    private boolean isdx;

    /**
     * 是否已过截止时间
     */
    private boolean overDue;

    /**
     * 阅读时间
     */
    private long time;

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

    public boolean isTeacher() {
        return teacher;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }

    public boolean isSignUp() {
        return signUp;
    }

    public void setSignUp(boolean signUp) {
        this.signUp = signUp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isReply() {
        return reply;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    /**
     * Returns 0 or 1 by the documented convention; other ints are stored unchecked.
     */
    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    /**
     * Named isdx() rather than isIsdx(), like WorkReplyInfo.iscomment(); the annotation keeps the
     * JSON key "isdx" when the list is cached with fastjson.
     */
    @JSONField(name = "isdx")
    public boolean isdx() {
        return isdx;
    }

    /**
     * The setter name gives the bean property isdx, which matches the annotated getter key, so
     * cached JSON reads back into this field.
     */
    public void setIsdx(boolean isdx) {
        this.isdx = isdx;
    }

    public boolean isOverDue() {
        return overDue;
    }

    public void setOverDue(boolean overDue) {
        this.overDue = overDue;
    }

    /**
     * Defaults to 0 when the recipient has not read the notice or no time was set.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

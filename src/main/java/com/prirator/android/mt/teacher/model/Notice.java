/*
 * Holds one notice with a non-null default for every field except appUsers, which starts null.
 * equals and hashCode use only noticeId, title, publishTime and noticeType, so notices that differ
 * only in read, join, sender, recId, text, image or receivers are equal and hash alike, which
 * counts when they sit in sets or serve as map keys. getNoticeText strips &nbsp; on read while
 * toString prints the stored text.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

public class Notice implements Serializable {

    private String noticeId = "";
    private String title = "";
    private String recId = "";
    /**
     * 0l is a long zero; the lowercase l suffix makes it a long literal.
     */
    private long publishTime = 0l;
    private String senderName = "";
    private boolean read = false;
    private boolean join = false;
    /**
     * getAppUsers returns null until setAppUsers is called, and toString then prints
     * appUsers=null.
     */
    private List<NoticeReceiver> appUsers = null;
    private int noticeType = 0;
    private boolean isDelete = false; // 是否为删除通知 默认为false
    /**
     * Setters accept null; equals and hashCode cope with a null noticeId or title, but a null
     * noticeText would make getNoticeText throw NullPointerException.
     */
    private String noticeText = ""; // 通知中包含文本内容
    private String descImg = ""; // 通知包含图片地址

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<NoticeReceiver> getAppUsers() {
        return appUsers;
    }

    public void setAppUsers(List<NoticeReceiver> appUsers) {
        this.appUsers = appUsers;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public void setNoticeText(String noticeText) {
        this.noticeText = noticeText;
    }

    public void setDescImg(String descImg) {
        this.descImg = descImg;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isJoin() {
        return join;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public String getNoticeText() {
        // Each "&nbsp;" is removed when read, so "a&nbsp;b" comes back as "ab"; the stored text
        // keeps it.
        return noticeText.replaceAll("&nbsp;", "");
    }

    public String getDescImg() {
        return descImg;
    }


    /**
     * Compares with getClass, so an instance of a subclass is never equal to a plain Notice.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Notice notice = (Notice) o;

        if (publishTime != notice.publishTime) return false;
        if (noticeType != notice.noticeType) return false;
        if (noticeId != null ? !noticeId.equals(notice.noticeId) : notice.noticeId != null)
            return false;
        return title != null ? title.equals(notice.title) : notice.title == null;
    }

    @Override
    public int hashCode() {
        // Starts from noticeId's hash and multiplies by 31 before adding each later field; these
        // are the same four fields equals checks, so equal notices get equal hashes.
        int result = noticeId != null ? noticeId.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XOR-ing its high half into its low half; for
        // publishTime 1L<<32 the XOR gives (1L<<32)|1, which casts to 1.
        result = 31 * result + (int) (publishTime ^ (publishTime >>> 32));
        result = 31 * result + noticeType;
        return result;
    }

    @Override
    public String toString() {
        // Prints the raw noticeText, so &nbsp; shows here even though getNoticeText removes it.
        return "Notice{" +
                "noticeId='" + noticeId + '\'' +
                ", title='" + title + '\'' +
                ", recId='" + recId + '\'' +
                ", publishTime=" + publishTime +
                ", senderName='" + senderName + '\'' +
                ", read=" + read +
                ", join=" + join +
                ", appUsers=" + appUsers +
                ", noticeType=" + noticeType +
                ", noticeText='" + noticeText + '\'' +
                ", descImg='" + descImg + '\'' +
                '}';
    }
}

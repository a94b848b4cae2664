/*
 * Pairs one recipient id with a list of title/value items that make up that recipient's personal
 * content in a point-to-point notice. The nested item type is also reused by PeerNoticeToPerson,
 * so changes to its fields affect both holders.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 点对点通知中某个接收者的个人内容：用户 id 和一组"名称-值"。
 */
public class NoticePeer implements Serializable {

    /**
     * 接收者id
     */
    private String userId;
    /**
     * 个人内容项
     */
    private List<NoticeRecordPeer> noticeRecordPeerList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the live list, so adding or removing items here alters this peer's content.
     */
    public List<NoticeRecordPeer> getNoticeRecordPeerList() {
        return noticeRecordPeerList;
    }

    public void setNoticeRecordPeerList(List<NoticeRecordPeer> noticeRecordPeerList) {
        this.noticeRecordPeerList = noticeRecordPeerList;
    }

    /**
     * 一项个人内容，如 "成绩"：“95”
     */
    public static class NoticeRecordPeer implements Serializable {

        /**
         * 名称
         */
        private String nameTitle;

        /**
         * 值
         */
        private String nameValue;

        /**
         * Both title and value are free strings with no format check.
         */
        public String getNameTitle() {
            return nameTitle;
        }

        public void setNameTitle(String nameTitle) {
            this.nameTitle = nameTitle;
        }

        public String getNameValue() {
            return nameValue;
        }

        public void setNameValue(String nameValue) {
            this.nameValue = nameValue;
        }
    }
}

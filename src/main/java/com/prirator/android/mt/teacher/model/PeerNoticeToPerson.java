/*
 * Maps one recipient, by id and display name, to that recipient's personal content items. It
 * reuses NoticePeer.NoticeRecordPeer, so items can be copied straight from
 * NoticePeer.getNoticeRecordPeerList.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 点对点通知中一个接收者与其个人内容的对应，用于通知详情页切换接收者。
 */
public class PeerNoticeToPerson implements Serializable {

    /**
     * 接收者id
     */
    private String userId;
    /**
     * 接收者姓名
     */
    private String userName;
    /**
     * 个人内容项
     */
    private List<NoticePeer.NoticeRecordPeer> peerList;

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

    /**
     * Returns the live list; sharing it with a NoticePeer means edits show in both.
     */
    public List<NoticePeer.NoticeRecordPeer> getPeerList() {
        return peerList;
    }

    public void setPeerList(List<NoticePeer.NoticeRecordPeer> peerList) {
        this.peerList = peerList;
    }
}

/*
 * A request as received: the server message id, the sender's id and name, the sender's friend
 * group id, ext text and a timestamp, bound from the notify JSON of a system-notice
 * ConversationData. timestamp is a primitive long, so it reads 0 when the JSON lacks it, while the
 * other fields stay null.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;

/**
 * 收到的加好友请求（系统通知会话里 ConversationData.notify 的内容）
 */
public class AddFriendNotify implements Serializable {
    private static final long serialVersionUID = 1L;

    private String svrMsgId;
    private String srcUserId;
    private String srcUserName;
    private String srcFriendGroupId;
    private String ext;
    private long timestamp;

    public String getSvrMsgId() {
        return svrMsgId;
    }

    public void setSvrMsgId(String svrMsgId) {
        this.svrMsgId = svrMsgId;
    }

    public String getSrcUserId() {
        return srcUserId;
    }

    public void setSrcUserId(String srcUserId) {
        this.srcUserId = srcUserId;
    }

    public String getSrcUserName() {
        return srcUserName;
    }

    public void setSrcUserName(String srcUserName) {
        this.srcUserName = srcUserName;
    }

    public String getSrcFriendGroupId() {
        return srcFriendGroupId;
    }

    public void setSrcFriendGroupId(String srcFriendGroupId) {
        this.srcFriendGroupId = srcFriendGroupId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

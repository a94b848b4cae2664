/*
 * Answer payload: the server message id, the requesting user's id and friend group id, the
 * answerer's own friend group id, the FriendAnswer value and an ext string. svrMsgId,
 * srcFriendUserId and srcFriendGroupId line up with the svrMsgId, srcUserId and srcFriendGroupId
 * fields of AddFriendNotify.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * 对加好友请求的答复（asyncAddFriendAnswer）
 */
public class AddFriendAnswer implements Serializable {
    private static final long serialVersionUID = 1L;

    private String svrMsgId;
    private String srcFriendUserId;
    private String srcFriendGroupId;
    private String selfFriendGroupId;
    private Messages.FriendAnswer answer;
    private String ext;

    public String getSvrMsgId() {
        return svrMsgId;
    }

    public void setSvrMsgId(String svrMsgId) {
        this.svrMsgId = svrMsgId;
    }

    public String getSrcFriendUserId() {
        return srcFriendUserId;
    }

    public void setSrcFriendUserId(String srcFriendUserId) {
        this.srcFriendUserId = srcFriendUserId;
    }

    public String getSrcFriendGroupId() {
        return srcFriendGroupId;
    }

    public void setSrcFriendGroupId(String srcFriendGroupId) {
        this.srcFriendGroupId = srcFriendGroupId;
    }

    public String getSelfFriendGroupId() {
        return selfFriendGroupId;
    }

    public void setSelfFriendGroupId(String selfFriendGroupId) {
        this.selfFriendGroupId = selfFriendGroupId;
    }

    public Messages.FriendAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(Messages.FriendAnswer answer) {
        this.answer = answer;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}

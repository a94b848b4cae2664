/*
 * Holds a list of teacher leave messages together with an unread count and an EOF flag, which the
 * constructor and setters store without checks. The messages list is kept by reference, so a list
 * given to the constructor or to setMessages is the same object that getMessages returns.
 */
package com.prirator.android.mt.teacher.model.leave;

import java.io.Serializable;
import java.util.List;

/**
 * 请假消息列表
 * 
 */
public class LeaveInfoBean implements Serializable {

    /**
     * 是否结束
     */
    private boolean EOF;

    /**
     * 未读数
     */
    private int     unreadCount;

    /**
     * 请假消息
     */
    private List<TeacherLeaveMsgBean> messages;

    public LeaveInfoBean() {

    }

    public LeaveInfoBean(boolean eOF, int unreadCount, List<TeacherLeaveMsgBean> messages) {
        EOF = eOF;
        this.unreadCount = unreadCount;
        this.messages = messages;
    }

    /**
     * EOF is false when the bean is built with the no-argument constructor.
     */
    public boolean isEOF() {
        return EOF;
    }

    public void setEOF(boolean eOF) {
        EOF = eOF;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public List<TeacherLeaveMsgBean> getMessages() {
        return messages;
    }

    public void setMessages(List<TeacherLeaveMsgBean> messages) {
        this.messages = messages;
    }

}

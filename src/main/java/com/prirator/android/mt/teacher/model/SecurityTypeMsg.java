/*
 * Pairs a system notice type with an untyped payload, so one message class can carry several kinds
 * of push. Readers must check type before they cast msg.
 */
package com.prirator.android.mt.teacher.model;

import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;

import java.io.Serializable;

/**
 * 工作台数据管理器发给观察者的消息：系统通知类型和对应的推送内容。
 * msg 的类型由 type 决定，如 SecurityMsg、ElectronMsgTransmission、TeacherLeaveMeta、HtmlAppTransmission。
 */
public class SecurityTypeMsg implements Serializable {

    /**
     * 系统通知类型
     */
    private SystemNoticeType type;
    /**
     * 推送内容
     */
    private Object msg;

    public SecurityTypeMsg() {
    }

    /**
     * Either argument may be null, and nothing here checks that msg matches type.
     */
    public SecurityTypeMsg(SystemNoticeType type, Object msg) {
        this.type = type;
        this.msg = msg;
    }

    public SystemNoticeType getType() {
        return type;
    }

    public void setType(SystemNoticeType type) {
        this.type = type;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }
}

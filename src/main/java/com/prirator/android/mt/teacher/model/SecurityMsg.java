/*
 * Plain serializable holder for one security reminder pushed by the system: a record id, the
 * reminder text and a time kept as a long, with only getters and setters.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 安全类（请假、访客、考勤异常）的系统推送内容（meta）。
 */
public class SecurityMsg implements Serializable {

    /**
     * 记录id
     */
    private String id;
    /**
     * 提醒内容
     */
    private String content;
    /**
     * 时间
     */
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

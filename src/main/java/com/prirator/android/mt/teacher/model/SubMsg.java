/*
 * One row of the internal message list: an id, a title, the content and a publish time kept as a
 * long.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 内部消息列表的一条（app.url.internal.message）。
 */
public class SubMsg implements Serializable {

    /**
     * 消息id
     */
    private String id;
    /**
     * 标题
     */
    private String title;
    /**
     * 内容
     */
    private String content;
    /**
     * 发送时间
     */
    private long publishTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * publishTime is a primitive long, so a value that was never set reads as 0 rather than null.
     */
    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }
}

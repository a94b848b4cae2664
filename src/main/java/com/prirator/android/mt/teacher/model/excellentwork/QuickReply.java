/*
 * Quick reply template for homework comments, with an id, its text and an int op type. The three
 * constructors cover an empty template, a fetched one without a type, and one built for submitting
 * a change.
 */
package com.prirator.android.mt.teacher.model.excellentwork;

import java.io.Serializable;

/**
 * 作业点评的快捷回复模板。type 为提交时的操作：1 新增，2 修改，3 删除；
 * 从服务器取回的模板没有 type。
 */
public class QuickReply implements Serializable {

    /**
     * 模板id，新增的为空
     */
    private String id;
    /**
     * 内容
     */
    private String content;
    /**
     * 操作：1 新增，2 修改，3 删除
     */
    private int type;

    public QuickReply() {
    }

    /**
     * Leaves type at 0, which is none of the op values 1, 2 or 3.
     */
    public QuickReply(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public QuickReply(String id, String content, int type) {
        this.id = id;
        this.content = content;
        this.type = type;
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

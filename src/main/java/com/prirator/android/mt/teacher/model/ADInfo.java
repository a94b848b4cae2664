/*
 * Plain data holder for one carousel ad, read and written only through getters and setters. Every
 * field starts as null, and the setters store values with no checks.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 轮播广告信息：图片 id、点击跳转地址和说明文字。
 */
public class ADInfo implements Serializable {

    /**
     * 广告id
     */
    private String id;
    /**
     * 图片地址
     */
    private String url;
    /**
     * 说明文字
     */
    private String content;
    /**
     * 广告类型
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * type is a free string, and no set of allowed values is enforced here.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

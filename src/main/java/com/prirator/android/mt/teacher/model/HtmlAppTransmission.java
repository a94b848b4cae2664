/*
 * Bean for an H5 app push with three strings. Each is null until set and stored without checks.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * H5 应用的系统推送内容（meta）：相对地址、补充类型和提醒内容。
 */
public class HtmlAppTransmission implements Serializable {

    /**
     * 应用页面的相对地址
     */
    private String url;
    /**
     * 补充类型，用于判断当前页面是否需要刷新
     */
    private String supplementaryType;
    /**
     * 提醒内容
     */
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Compared as a string by whoever reads it; no fixed set of values is defined here.
     */
    public String getSupplementaryType() {
        return supplementaryType;
    }

    public void setSupplementaryType(String supplementaryType) {
        this.supplementaryType = supplementaryType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

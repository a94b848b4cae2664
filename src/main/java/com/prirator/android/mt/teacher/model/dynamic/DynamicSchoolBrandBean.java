/*
 * Holds a text body and a list of picture id strings for one school brand entry. Each field stays
 * null until its setter runs.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;
import java.util.List;

/**
 * 校园班牌动态的内容（TeacherDynamicBean.content 的 JSON）：文字和图片 id 列表。
 */
public class DynamicSchoolBrandBean implements Serializable {

    /**
     * 文字内容
     */
    private String content;
    /**
     * 图片id
     */
    private List<String> picIds;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPicIds() {
        return picIds;
    }

    public void setPicIds(List<String> picIds) {
        this.picIds = picIds;
    }
}

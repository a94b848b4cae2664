/*
 * Wraps a list of picture id strings for one brand picture entry. The list is null until setPicIds
 * runs.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;
import java.util.List;

/**
 * 班牌图片动态的内容（TeacherDynamicBean.content 的 JSON）：图片 id 列表。
 */
public class DynamicBrandPicBean implements Serializable {

    /**
     * 图片id
     */
    private List<String> picIds;

    public List<String> getPicIds() {
        return picIds;
    }

    public void setPicIds(List<String> picIds) {
        this.picIds = picIds;
    }
}

/*
 * Wraps one batch of TeacherDynamicBean items together with the existMore flag, as a serializable
 * value with no paging logic of its own.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;
import java.util.List;

public class TeacherDynamicValueBean implements Serializable {
    private boolean existMore;//是否还有更多数据
    /**
     * Stored and returned as the same list reference. It is null after the no-argument
     * constructor, so callers must check it before iterating.
     */
    private List<TeacherDynamicBean> lists;

    public TeacherDynamicValueBean() {
    }

    public TeacherDynamicValueBean(boolean existMore, List<TeacherDynamicBean> lists) {
        this.existMore = existMore;
        this.lists = lists;
    }

    public boolean isExistMore() {
        return existMore;
    }

    public void setExistMore(boolean existMore) {
        this.existMore = existMore;
    }

    public List<TeacherDynamicBean> getLists() {
        return lists;
    }

    public void setLists(List<TeacherDynamicBean> lists) {
        this.lists = lists;
    }
}

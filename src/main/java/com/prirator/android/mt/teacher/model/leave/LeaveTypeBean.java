/*
 * Serializable pair of a leave type id and its display name with plain accessors; both stay null
 * until set, and nothing here checks them.
 */
package com.prirator.android.mt.teacher.model.leave;

import java.io.Serializable;

/**
 * 请假类型：id 和名称。
 */
public class LeaveTypeBean implements Serializable {

    /**
     * 类型id
     */
    private String id;
    /**
     * 类型名称
     */
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

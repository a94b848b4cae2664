/*
 * Holds one class leader as a name/value pair. Here name is the post title and value is the
 * person's name, not a generic key and value.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;

/**
 * 班级信息动态中的一位班干部：职务名称和姓名。
 */
public class DynamicClazzLeadBean implements Serializable {

    /**
     * 职务名称
     */
    private String name;
    /**
     * 姓名
     */
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

/*
 * Option kinds mapped to the string values "1" (normal) and "2" (custom), returned by value().
 */
package com.prirator.android.mt.teacher.model;

/**
 * 选项类型数据
 */
public enum OptionType {
    NORMAL("1"), CUSTOM("2");

    private String value;

    OptionType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

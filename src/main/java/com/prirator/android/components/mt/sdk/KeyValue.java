/*
 * Holds one mutable string pair, such as a form field or query parameter. Both parts stay null
 * when the no-argument constructor is used.
 */
package com.prirator.android.components.mt.sdk;

import java.io.Serializable;

/**
 * 键值对：HTTP 表单字段、查询参数等。
 */
public class KeyValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Joins the two parts with a bare '=' and no escaping, and a null part prints as "null":
        // new KeyValue("a", null) gives "a=null".
        return key + "=" + value;
    }
}

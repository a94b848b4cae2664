/*
 * Notice kinds with integer codes 1, 2 and 9; code() returns the code boxed as an Integer.
 */
package com.prirator.android.mt.teacher.model;

/**
 * 通知类型数据
 */
public enum NoticeType {
    NORMAL(1), QUESTIONNAIRE(2), P2P(9);

    private int code;

    NoticeType(int code) {
        this.code = code;
    }

    public Integer code() {
        return code;
    }
}

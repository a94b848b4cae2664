/*
 * Maps integer express type codes to constants and back.
 */
package com.prirator.android.mt.teacher.model;

public enum ExpressType {
    EXPRESS(1), //快信
    LETTER(2),//邮件
    SUBSCRIPTION(3),//订报
    UNKNOWN(-1);

    int code;

    ExpressType(int code) {
        this.code = code;
    }

    public int code() {
        return this.code;
    }


    /**
     * Scans the values in declaration order; 3 gives SUBSCRIPTION, and any unmatched code, such as
     * 0, gives UNKNOWN.
     */
    public static ExpressType parseCode(int expressType) {
        for (ExpressType value : values()) {
            if (value.code() == expressType) {
                return value;
            }
        }
        return UNKNOWN;
    }
}

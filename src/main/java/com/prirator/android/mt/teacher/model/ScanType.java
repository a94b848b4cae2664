/*
 * Scan kinds with codes 1 to 3 for URL, BRAND and WORKATTACHMENT, read through getCode().
 */
package com.prirator.android.mt.teacher.model;

/**
 * Description:扫码类型
 */

public enum ScanType {

    URL(1), BRAND(2), WORKATTACHMENT(3);

    int code;

    ScanType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}

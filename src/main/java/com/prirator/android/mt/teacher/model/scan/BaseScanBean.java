/*
 * Serializable outer layer of decoded QR content: an int type code that says how meta is to be
 * read, and meta itself as raw JSON text, left as a String so it can be parsed separately.
 */
package com.prirator.android.mt.teacher.model.scan;

import java.io.Serializable;

/**
 * 二维码内容的外层：scanType 为内容类型（见 model.scan.ScanType），meta 为该类型的 JSON。
 */
public class BaseScanBean implements Serializable {

    /**
     * 内容类型
     */
    private int scanType;
    /**
     * 该类型的内容（JSON）
     */
    private String meta;

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }
}

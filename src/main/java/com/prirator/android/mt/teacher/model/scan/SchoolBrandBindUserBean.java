/*
 * Serializable content of a brand bind-user QR code: the device MAC address and two version
 * strings. The versions are kept as text and the class compares nothing, so any ordering between
 * currentVersion and fixVersion needs parsing elsewhere; each field is null until set.
 */
package com.prirator.android.mt.teacher.model.scan;

import java.io.Serializable;

/**
 * 班牌绑定用户二维码的内容：班牌的 MAC 地址和版本。
 */
public class SchoolBrandBindUserBean implements Serializable {

    /**
     * 班牌MAC地址
     */
    private String macAddress;
    /**
     * 当前版本
     */
    private String currentVersion;
    /**
     * 补丁版本
     */
    private String fixVersion;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getFixVersion() {
        return fixVersion;
    }

    public void setFixVersion(String fixVersion) {
        this.fixVersion = fixVersion;
    }
}

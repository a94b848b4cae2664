/*
 * Bean of login arguments that the application fills through a constructor or setters and then
 * turns into JSON. status and role hold enum names as strings rather than enum values, and
 * deviceInfo is itself a JSON string nested inside. The flags and identityCode, deviceToken are
 * plain values passed through; nothing here links them.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo;

import java.io.Serializable;

/**
 * 登录参数，由应用转成 JSON 交给 asyncLogin。
 */
public class LoginData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userName;
    private String password;
    /** Messages.Status 的名称 */
    private String status;
    /** Messages.Role 的名称 */
    private String role;
    /** 设备信息（JSON） */
    private String deviceInfo;
    /**
     * Defaults to "zh_cn"; only the six-argument constructor or setLanguage changes it.
     */
    private String language = "zh_cn";
    private boolean needIdentify;
    private String identityCode;
    private boolean needOverdue;
    private String deviceToken;

    /**
     * Leaves every field except language null or false, so JSON binding can fill them through the
     * setters.
     */
    public LoginData() {
    }

    /**
     * Sets the five core fields and keeps the default language.
     */
    public LoginData(String userName, String password, String status, String role, String deviceInfo) {
        this.userName = userName;
        this.password = password;
        this.status = status;
        this.role = role;
        this.deviceInfo = deviceInfo;
    }

    public LoginData(String userName, String password, String status, String role, String deviceInfo, String language) {
        this(userName, password, status, role, deviceInfo);
        // The argument replaces the default even when it is null.
        this.language = language;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isNeedIdentify() {
        return needIdentify;
    }

    public void setNeedIdentify(boolean needIdentify) {
        this.needIdentify = needIdentify;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public boolean isNeedOverdue() {
        return needOverdue;
    }

    public void setNeedOverdue(boolean needOverdue) {
        this.needOverdue = needOverdue;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}

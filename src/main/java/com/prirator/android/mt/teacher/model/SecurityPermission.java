/*
 * Holds per-user feature flags: sign-up access, third-party entry status and its entry string,
 * headmaster and security-school flags, and a third-party student entry flag. Fields are public,
 * so they can be read directly or through the accessors, which touch the same fields. Booleans
 * start false and thirdEntry starts null until set.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

public class SecurityPermission implements Serializable{
    /**
     * 报名功能权限
     */
    public boolean signUpEntryStatus;

    /**
     * 第三方是否开启权限页面
     */
    public boolean thirdEntryStatus;

    /**
     * 第三方入口
     */
    public String thirdEntry;

    /**
     * 判断当前用户身份是否为校长
     */
    public boolean isHeadmaster;

    public boolean isSecuritySchool;

    /**
     * 是否有第三方入口权限功能
     */
    public boolean isHasThirdEntryStudent;

    public boolean getSignUpEntryStatus() {
        return signUpEntryStatus;
    }

    public void setSignUpEntryStatus(boolean signUpEntryStatus) {
        this.signUpEntryStatus = signUpEntryStatus;
    }

    public boolean getIsHasThirdEntryStudent() {
        return isHasThirdEntryStudent;
    }

    public void setIsHasThirdEntryStudent(boolean hasThirdEntryStudent) {
        isHasThirdEntryStudent = hasThirdEntryStudent;
    }

    public boolean getThirdEntryStatus() {
        return thirdEntryStatus;
    }

    public void setThirdEntryStatus(boolean thirdEntryStatus) {
        this.thirdEntryStatus = thirdEntryStatus;
    }

    public String getThirdEntry() {
        return thirdEntry;
    }

    public void setThirdEntry(String thirdEntry) {
        this.thirdEntry = thirdEntry;
    }

    public boolean getIsHeadmaster() {
        return isHeadmaster;
    }

    public void setIsHeadmaster(boolean headmaster) {
        isHeadmaster = headmaster;
    }

    /**
     * Field and accessor share the name isSecuritySchool, which Java allows because one is a field
     * and the other a method.
     */
    public boolean isSecuritySchool() {
        return isSecuritySchool;
    }

    public void setSecuritySchool(boolean securitySchool) {
        isSecuritySchool = securitySchool;
    }
}

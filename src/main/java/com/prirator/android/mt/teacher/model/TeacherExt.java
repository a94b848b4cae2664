/*
 * Holds a teacher account's extra profile fields as plain strings: login name, mobile phone,
 * school domain id, school name, and the class and subject taught. It has no logic, and every
 * field stays null until its setter runs.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 老师账号的扩展信息（UserBase 的 ext，app.url.teacher.personal.info 的结果）。
 */
public class TeacherExt implements Serializable {

    /**
     * 登录名
     */
    private String userName;
    /**
     * 手机号
     */
    private String userMobilePhone;
    /**
     * 学校域id
     */
    private String domainId;
    /**
     * 学校
     */
    private String schoolName;
    /**
     * 任教班级
     */
    private String clazzName;
    /**
     * 任教科目
     */
    private String subjectName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserMobilePhone() {
        return userMobilePhone;
    }

    public void setUserMobilePhone(String userMobilePhone) {
        this.userMobilePhone = userMobilePhone;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * The taught class is one string, not a list, and the same holds for subjectName.
     */
    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}

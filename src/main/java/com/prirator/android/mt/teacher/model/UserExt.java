/*
 * Holds a contact account's extra profile: mobile number, login name, whether the login name has
 * been changed, and a list of children. Each Child records a name, a class and a Relation to the
 * contact, and the nested enum lists the three relation values. The classes are plain data with no
 * checks.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 联系人（家长等）账号的扩展信息（UserBase 的 ext，app.url.personal-info 的结果）：
 * 手机号、登录名和孩子列表。
 */
public class UserExt implements Serializable {

    /**
     * 手机号
     */
    private String mobile;

    /**
     * 登录名
     */
    private String userName;

    /**
     * 登录名是否已修改过
     */
    private boolean userNameChanged;

    /**
     * 孩子
     */
    private List<Child> children;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Defaults to false until setUserNameChanged runs.
     */
    public boolean isUserNameChanged() {
        return userNameChanged;
    }

    public void setUserNameChanged(boolean userNameChanged) {
        this.userNameChanged = userNameChanged;
    }

    /**
     * Returns the list field itself, which stays null until setChildren runs.
     */
    public List<Child> getChildren() {
        return children;
    }

    public void setChildren(List<Child> children) {
        this.children = children;
    }

    /**
     * 与孩子的关系
     */
    public enum Relation {
        /**
         * 家长
         */
        PARENT,
        /**
         * 父亲
         */
        FATHER,
        /**
         * 母亲
         */
        MATHER
    }

    /**
     * 一个孩子：姓名、班级和关系
     */
    public static class Child implements Serializable {

        /**
         * 姓名
         */
        private String name;

        /**
         * 班级
         */
        private String clazz;

        /**
         * 与孩子的关系
         */
        private Relation relation;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getClazz() {
            return clazz;
        }

        public void setClazz(String clazz) {
            this.clazz = clazz;
        }

        /**
         * May be null if it was never set, and a switch on a null enum throws
         * NullPointerException.
         */
        public Relation getRelation() {
            return relation;
        }

        public void setRelation(Relation relation) {
            this.relation = relation;
        }
    }
}

/*
 * Serializable node of a recipient group tree, holding fastjson-mapped fields and plain getters
 * and setters. Each node links to its child groups through children and to its own people through
 * personEntities. The identity fields come as plain and "concat" pairs, one for the group and one
 * for its parent. Selection and display state (checkbrand, isSelect, showGroupName, plus the int
 * flags) live on the same object as the data the server sends. None of the methods here derive or
 * check any value; each one only reads or writes its own field.
 */
package com.prirator.android.mt.teacher.chooseRec.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of a node also writes its children and personEntities lists, so
 * RecPersonEntity must be serializable as well, or writing fails.
 */
public class RecGroupEntity implements Serializable {


    private String groupId;
    private String groupName;
    private String groupType;
    private boolean hasRecipients;
    private String parentGroupId;

    private String concatGroupId;
    private String concatParentGroupId;
    /**
     * Nested groups of the same type make the structure recursive, and the depth is limited only
     * by the data. This stays null unless it is set or parsed.
     */
    private List<RecGroupEntity> children;
    /**
     * The annotation binds the JSON key "recipients" to this field, so parsed input fills it under
     * that name and not under personEntities.
     */
    @JSONField(name = "recipients")
    private List<RecPersonEntity> personEntities;

    /**
     * Starts false explicitly. isSelect also starts false, but only through the boolean default.
     */
    private boolean checkbrand = false;
    private boolean isSelect;
    private String showGroupName;
    /**
     * Stored as an int and not a boolean, so any value the server sends passes through unchanged.
     */
    private int hasParentStudent;

    /**
     * Kept as a raw int, and no code here reads or interprets it.
     */
    private int allUser;

    public int getAllUser() {
        return allUser;
    }

    public void setAllUser(int allUser) {
        this.allUser = allUser;
    }

    /**
     * 最后一级班级中学生是否显示标识
     */
    private int displayStudent;

    public int getHasParentStudent() {
        return hasParentStudent;
    }

    public void setHasParentStudent(final int hasParentStudent) {
        this.hasParentStudent = hasParentStudent;
    }

    public int getDisplayStudent() {
        return displayStudent;
    }

    public void setDisplayStudent(int displayStudent) {
        this.displayStudent = displayStudent;
    }

    public boolean isCheckbrand() {
        return checkbrand;
    }

    public void setCheckbrand(final boolean checkbrand) {
        this.checkbrand = checkbrand;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getShowGroupName() {
        return showGroupName;
    }

    public void setShowGroupName(final String showGroupName) {
        this.showGroupName = showGroupName;
    }

    public List<RecPersonEntity> getPersonEntities() {
        return personEntities;
    }

    public void setPersonEntities(final List<RecPersonEntity> personEntities) {
        this.personEntities = personEntities;
    }




    public List<RecGroupEntity> getChildren() {
        return children;
    }

    public void setChildren(final List<RecGroupEntity> children) {
        this.children = children;
    }



    public String getConcatGroupId() {
        return concatGroupId;
    }

    public void setConcatGroupId(final String concatGroupId) {
        this.concatGroupId = concatGroupId;
    }

    public String getConcatParentGroupId() {
        return concatParentGroupId;
    }

    public void setConcatParentGroupId(final String concatParentGroupId) {
        this.concatParentGroupId = concatParentGroupId;
    }


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public boolean isHasRecipients() {
        return hasRecipients;
    }

    public void setHasRecipients(boolean hasRecipients) {
        this.hasRecipients = hasRecipients;
    }

    public String getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(String parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

}

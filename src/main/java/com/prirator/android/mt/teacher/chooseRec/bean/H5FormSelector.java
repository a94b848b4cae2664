/*
 * Serializable form body that pairs a recipient-change flag with a list of selected groups, read
 * and written through plain accessors. The flag starts as true, and the list is null until it is
 * passed in or set.
 */
package com.prirator.android.mt.teacher.chooseRec.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 选择收件人-所有H5用于请求的表单实体
 */

public class H5FormSelector {

    /**
     * 是否重新添加了人员
     */
    @JSONField(name = "isNewSelectedRecipient")
    private boolean isNewSelectedRecipient = true;

    /**
     * 已选择组
     */
    private List<RecGroupEntity> groupDtos;

    public H5FormSelector() {
    }

    /**
     * Stores the given list reference as is, with no copy. The flag keeps its default of true, the
     * same as with the no-argument constructor.
     */
    public H5FormSelector(List<RecGroupEntity> groupDtos) {
        this.groupDtos = groupDtos;
    }

    public boolean isNewSelectedRecipient() {
        return isNewSelectedRecipient;
    }

    public void setNewSelectedRecipient(boolean newSelectedRecipient) {
        isNewSelectedRecipient = newSelectedRecipient;
    }

    public List<RecGroupEntity> getGroupDtos() {
        return groupDtos;
    }

    public void setGroupDtos(List<RecGroupEntity> groupDtos) {
        this.groupDtos = groupDtos;
    }
}

/*
 * Request body for forwarding a homework to receiver groups: the homework id plus the chosen
 * groups. The annotation fixes the JSON key isNewSelectedRecipient, which defaults to true; the
 * other fields stay null until set.
 */
package com.prirator.android.mt.teacher.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;

import java.util.List;

public class RequestWorkForward {

    /**
     * 通知接收者 班组
     */
    private List<RecGroupEntity> groupDtos;

    /**
     * 家庭作业Id
     */
    private String homeworkId;

    @JSONField(name = "isNewSelectedRecipient")
    private boolean isNewSelectedRecipient = true;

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

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }
}

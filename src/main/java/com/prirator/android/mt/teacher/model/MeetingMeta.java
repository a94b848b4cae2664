/*
 * Carries a meeting push as a business type string and reminder text. Callers compare the type,
 * and it is not checked here.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 会议的系统推送内容（meta）：业务类型（ADD 等）和提醒内容。
 */
public class MeetingMeta implements Serializable {

    /**
     * 业务类型，如 ADD
     */
    private String businessType;
    /**
     * 提醒内容
     */
    private String content;

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

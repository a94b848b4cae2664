/*
 * Carries three strings for a notice reminder, recId, relationId and remindTxt, each with a plain
 * getter and setter and null until set.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

public class NoticeRemindTransmission implements Serializable {
    /**
     * Fields are package-private, so code in this package can read them without the accessors.
     */
    String recId;
    String relationId;
    String remindTxt;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getRemindTxt() {
        return remindTxt;
    }

    public void setRemindTxt(String remindTxt) {
        this.remindTxt = remindTxt;
    }
}

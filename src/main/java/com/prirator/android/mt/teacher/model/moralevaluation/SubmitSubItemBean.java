/*
 * Carries only a subEvaluateId inside a SubmitItemBean: an EvaluateSubItemBean's id without its
 * name and flag.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

import java.io.Serializable;

public class SubmitSubItemBean implements Serializable {

    /**
     * 子evaluateId
     */
    private String subEvaluateId;

    public SubmitSubItemBean() {
    }

    public SubmitSubItemBean(String subEvaluateId) {
        this.subEvaluateId = subEvaluateId;
    }

    public String getSubEvaluateId() {
        return subEvaluateId;
    }

    public void setSubEvaluateId(String subEvaluateId) {
        this.subEvaluateId = subEvaluateId;
    }

}

/*
 * Holds one selectable sub-item of an EvaluateItemBean: its id, its name and a choosed flag. The
 * fields have package access, so other classes in this package can read and write them without the
 * accessors. SubmitSubItemBean holds just the id.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

import java.io.Serializable;

public class EvaluateSubItemBean implements Serializable {

    /**
     * 子evaluateId
     */
    String subEvaluateId;

    /**
     * 评价名称
     */
    String subEvaluateName;

    /**
     * 单个是否选中
     */
    boolean choosed;

    public EvaluateSubItemBean() {

    }

    /**
     * choosed stays false here, while the three-argument form sets it explicitly.
     */
    public EvaluateSubItemBean(String subEvaluateId, String subEvaluateName) {
        this.subEvaluateId = subEvaluateId;
        this.subEvaluateName = subEvaluateName;
    }

    public EvaluateSubItemBean(String subEvaluateId, String subEvaluateName, boolean choosed) {
        this.subEvaluateId = subEvaluateId;
        this.subEvaluateName = subEvaluateName;
        this.choosed = choosed;
    }

    public String getSubEvaluateId() {
        return subEvaluateId;
    }

    public void setSubEvaluateId(String subEvaluateId) {
        this.subEvaluateId = subEvaluateId;
    }

    public String getSubEvaluateName() {
        return subEvaluateName;
    }

    public void setSubEvaluateName(String subEvaluateName) {
        this.subEvaluateName = subEvaluateName;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

}

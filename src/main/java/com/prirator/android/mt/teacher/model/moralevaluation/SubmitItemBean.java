/*
 * Submission form of an evaluation item: the evaluateId plus sub-items as SubmitSubItemBean ids.
 * It has none of the names, type or choosed flags that EvaluateItemBean carries.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

import java.io.Serializable;
import java.util.List;

public class SubmitItemBean implements Serializable {

    /**
     * 评价项Id
     */
    private String                 evaluateId;

    /**
     * 评价子项
     */
    private List<SubmitSubItemBean> subItems;

    public SubmitItemBean() {
    }

    /**
     * Keeps the sub-item list by reference, and a null list is stored as null.
     */
    public SubmitItemBean(String evaluateId, List<SubmitSubItemBean> subItems) {
        this.evaluateId = evaluateId;
        this.subItems = subItems;
    }

    public String getEvaluateId() {
        return evaluateId;
    }

    public void setEvaluateId(String evaluateId) {
        this.evaluateId = evaluateId;
    }

    public List<SubmitSubItemBean> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<SubmitSubItemBean> subItems) {
        this.subItems = subItems;
    }

}

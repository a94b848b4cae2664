/*
 * Groups the class ids, the EvaluateItemBean items and a maximum evaluation count per class. Only
 * the implicit no-argument constructor exists, so both lists start null and maxEvaluateCount
 * starts at 0 until set.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

import java.io.Serializable;
import java.util.List;

/**
 * 德育评价
 * 
 */
public class MoralEvaluateBean implements Serializable {

    /**
     * 班级Id
     */
    private List<String>         clazzIds;

    /**
     * 评价项目
     */
    private List<EvaluateItemBean> items;

    /**
     *  每个班级的最大评价次数
     */
    private int maxEvaluateCount;

    public List<String> getClazzIds() {
        return clazzIds;
    }

    public void setClazzIds(List<String> clazzIds) {
        this.clazzIds = clazzIds;
    }

  
    public List<EvaluateItemBean> getItems() {
        return items;
    }

    public void setItems(List<EvaluateItemBean> items) {
        this.items = items;
    }

    /**
     * This class stores the limit but never checks any count against it.
     */
    public int getMaxEvaluateCount() {
        return maxEvaluateCount;
    }

    public void setMaxEvaluateCount(int maxEvaluateCount) {
        this.maxEvaluateCount = maxEvaluateCount;
    }

}

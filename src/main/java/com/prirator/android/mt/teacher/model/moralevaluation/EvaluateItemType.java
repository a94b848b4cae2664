package com.prirator.android.mt.teacher.model.moralevaluation;

/**
 * 评价项目类型
 * 
 */
public interface EvaluateItemType {

    /**
     * 减分项目
     */
    int MINUS = 0;

    /**
     * 加分项目
     */
    int ADD   = 1;

}

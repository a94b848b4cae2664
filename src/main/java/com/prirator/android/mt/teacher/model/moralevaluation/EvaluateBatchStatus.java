/*
 * Named batchStatus values for EvaluateBatchInfoBean. Interface fields are implicitly static final
 * constants.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

public interface EvaluateBatchStatus {

    /**
     * 未开始
     */
    int NOT_BEGIN = 0;

    /**
     * 处理中
     */
    int PROCESSING = 1;

    /**
     * 已结束
     */
    int FINISHED = 2;

}

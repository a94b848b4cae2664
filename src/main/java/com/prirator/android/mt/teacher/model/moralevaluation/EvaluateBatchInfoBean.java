/*
 * Reports the state of a moral evaluation batch: a status code, whether evaluation items exist,
 * and the batch id. All three are stored as given.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

import java.io.Serializable;

public class EvaluateBatchInfoBean implements Serializable {

    /**
     * 评价活动状态(0.未开始;1.处理中;2.已结束)
     */
    private int                    batchStatus;

    /**
     * 德育评价项是否存在
     */
    private boolean                itemStatus;
    
    /**
     * 德育批次Id
     */
    private String                 moralityBatchId;

    public EvaluateBatchInfoBean() {
    }

    public EvaluateBatchInfoBean(int batchStatus, boolean itemStatus, String moralityBatchId) {
        this.batchStatus = batchStatus;
        this.itemStatus = itemStatus;
        this.moralityBatchId = moralityBatchId;
    }

    /**
     * The field comment lists 0, 1 and 2, which match EvaluateBatchStatus, but nothing here
     * rejects other numbers.
     */
    public int getBatchStatus() {
        return batchStatus;
    }

    public void setBatchStatus(int batchStatus) {
        this.batchStatus = batchStatus;
    }

    /**
     * itemStatus is a boolean despite its name; per its field comment, it tells whether the items
     * exist.
     */
    public boolean isItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(boolean itemStatus) {
        this.itemStatus = itemStatus;
    }

    public String getMoralityBatchId() {
        return moralityBatchId;
    }

    public void setMoralityBatchId(String moralityBatchId) {
        this.moralityBatchId = moralityBatchId;
    }

}

/*
 * Holds the evaluation scheme currently being worked on, in a lazily created singleton so several
 * screens can share it. After release, the next getInstance call creates a fresh, empty manager.
 */
package com.prirator.android.mt.teacher.biz.cachedatamanager;

import com.prirator.android.mt.teacher.model.moralevaluation.MoralEvaluateBean;

/**
 * @Description: 德育评价数据管理类，保存当前正在评价的评价方案
 */
public class MoralEvaluateDataManager {

    /** 单例对象 */
    private static MoralEvaluateDataManager INSTANCE;

    /** 当前评价方案 */
    private MoralEvaluateBean mEvaluateBean;

    private MoralEvaluateDataManager() {
    }

    public static MoralEvaluateDataManager getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new MoralEvaluateDataManager();
        }
        return INSTANCE;
    }

    public MoralEvaluateBean getmEvaluateBean() {
        return mEvaluateBean;
    }

    public void setmEvaluateBean(MoralEvaluateBean mEvaluateBean) {
        this.mEvaluateBean = mEvaluateBean;
    }

    /**
     * 释放资源
     */
    public void release() {
        mEvaluateBean = null;
        // Clearing INSTANCE as well means any reference still held to the old manager no longer
        // shares state with getInstance.
        INSTANCE = null;
    }
}

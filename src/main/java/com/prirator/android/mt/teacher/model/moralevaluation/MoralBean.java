/*
 * Serializable holder that wraps a single MoralEvaluateBean and nothing else. The no-argument
 * constructor leaves it null until setMoralEvaluateBean is called.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

import java.io.Serializable;

public class MoralBean implements Serializable {

    private MoralEvaluateBean moralEvaluateBean;

    public MoralBean() {

    }

    public MoralBean(MoralEvaluateBean moralEvaluateBean) {
        this.moralEvaluateBean = moralEvaluateBean;
    }

    public MoralEvaluateBean getMoralEvaluateBean() {
        return moralEvaluateBean;
    }

    public void setMoralEvaluateBean(MoralEvaluateBean moralEvaluateBean) {
        this.moralEvaluateBean = moralEvaluateBean;
    }

}

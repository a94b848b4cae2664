/*
 * Adds no fields to BaseClazzBean; it types the class entries listed inside EvaluationGrade.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

import com.prirator.android.mt.teacher.model.BaseClazzBean;

public class EvaluationClazz extends BaseClazzBean {

    public EvaluationClazz() {

    }

    public EvaluationClazz(String clazzId, String clazzName) {
        super(clazzId, clazzName);
    }

}

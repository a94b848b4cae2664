/*
 * Extends BaseGradeBean with a list of EvaluationClazz entries for the grade, stored and returned
 * by reference.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

import com.prirator.android.mt.teacher.model.BaseGradeBean;

import java.util.List;

public class EvaluationGrade extends BaseGradeBean {

    private List<EvaluationClazz> clazzs;

    public EvaluationGrade() {

    }

    /**
     * Calls the parent's no-argument constructor implicitly, so only clazzs is set here.
     */
    public EvaluationGrade(List<EvaluationClazz> clazzs) {
        this.clazzs = clazzs;
    }

    public EvaluationGrade(String gradeId, String gradeName, String eduLevelName, List<EvaluationClazz> clazzs) {
        super(gradeId, gradeName, eduLevelName);
        this.clazzs = clazzs;
    }

    public List<EvaluationClazz> getClazzs() {
        return clazzs;
    }

    public void setClazzs(List<EvaluationClazz> clazzs) {
        this.clazzs = clazzs;
    }

}

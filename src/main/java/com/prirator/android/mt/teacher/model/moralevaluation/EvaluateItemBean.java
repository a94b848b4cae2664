/*
 * Describes one evaluation item with its sub-items, a type code, a list of score strings and a
 * choosed flag. The three constructors fill different subsets of fields, and operaScores is set
 * only through its setter. The item's choosed flag is independent of the flags on its
 * EvaluateSubItemBean entries, and nothing here keeps them in step.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

import java.io.Serializable;
import java.util.List;

/**
 * 评价项目
 * 
 */
public class EvaluateItemBean implements Serializable {

    /**
     * evaluateId
     */
    private String                   evaluateId;

    /**
     * 评价名称
     */
    private String                   evaluateName;

    /**
     * 评价子项
     */
    private List<EvaluateSubItemBean> subItems;
    
    /**
     * 操行的类型
     */
    private int                      evaluateItemType;
    
    /**
     * 操行的分
     */
    private List<String>         operaScores;

    /**
     * operaScores stays null unless setOperaScores is called, because no constructor assigns it.
     */
    public List<String> getOperaScores() {
        return operaScores;
    }

    public void setOperaScores(List<String> operaScores) {
        this.operaScores = operaScores;
    }

    /**
     * 单个是否选中
     */
    private boolean                  choosed;

    public EvaluateItemBean() {

    }

    /**
     * Leaves choosed false and evaluateItemType at 0. That is the same value as
     * EvaluateItemType.MINUS, so code comparing against those constants reads such an item as a
     * minus item.
     */
    public EvaluateItemBean(String evaluateId, String evaluateName, List<EvaluateSubItemBean> subItems) {
        this.evaluateId = evaluateId;
        this.evaluateName = evaluateName;
        this.subItems = subItems;
    }

    public EvaluateItemBean(String evaluateId, String evaluateName, List<EvaluateSubItemBean> subItems, boolean choosed) {
        this.evaluateId = evaluateId;
        this.evaluateName = evaluateName;
        this.subItems = subItems;
        this.choosed = choosed;
    }

    /**
     * Only this constructor sets evaluateItemType. Its int argument comes second, between
     * evaluateId and evaluateName.
     */
    public EvaluateItemBean(String evaluateId, int evaluateItemType, String evaluateName, List<EvaluateSubItemBean> subItems, boolean choosed) {
        this.evaluateId = evaluateId;
        this.evaluateItemType = evaluateItemType;
        this.evaluateName = evaluateName;
        this.subItems = subItems;
        this.choosed = choosed;
    }

    public String getEvaluateId() {
        return evaluateId;
    }

    public void setEvaluateId(String evaluateId) {
        this.evaluateId = evaluateId;
    }

    public String getEvaluateName() {
        return evaluateName;
    }

    public void setEvaluateName(String evaluateName) {
        this.evaluateName = evaluateName;
    }

    public List<EvaluateSubItemBean> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<EvaluateSubItemBean> subItems) {
        this.subItems = subItems;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    public int getEvaluateItemType() {
        return evaluateItemType;
    }

    public void setEvaluateItemType(int evaluateItemType) {
        this.evaluateItemType = evaluateItemType;
    }
    
}

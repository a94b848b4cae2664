/*
 * Collects what is sent for one moral evaluation: a conduct score, text content, attached
 * SubmitFileBean entries and the items as SubmitItemBean entries. Fields are stored by reference
 * and returned as they are, with no checks.
 */
package com.prirator.android.mt.teacher.model.moralevaluation;

import java.io.Serializable;
import java.util.List;

public class SubmitEvaluationBean implements Serializable {

    /**
     * 操行分
     */
    private String                 actionScore;

    /**
     * 评价内容
     */
    private String                 content;

    /**
     * 资源文件
     */
    private List<SubmitFileBean>   files;

    /**
     * 评价项
     */
    private List<SubmitItemBean>   items;

    public SubmitEvaluationBean() {
    }

    /**
     * Argument order is score, content, files, items. The two leading Strings can be swapped
     * without a compile error.
     */
    public SubmitEvaluationBean(String actionScore, String content, List<SubmitFileBean> files, List<SubmitItemBean> items) {
        this.actionScore = actionScore;
        this.content = content;
        this.files = files;
        this.items = items;
    }

    public String getActionScore() {
        return actionScore;
    }

    /**
     * actionScore is a String, like the entries of EvaluateItemBean's operaScores, so no numeric
     * parsing happens here.
     */
    public void setActionScore(String actionScore) {
        this.actionScore = actionScore;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<SubmitFileBean> getFiles() {
        return files;
    }

    public void setFiles(List<SubmitFileBean> files) {
        this.files = files;
    }

    public List<SubmitItemBean> getItems() {
        return items;
    }

    public void setItems(List<SubmitItemBean> items) {
        this.items = items;
    }

}

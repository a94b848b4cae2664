/*
 * Event object that names a questionnaire option by zero-based question and option number, with op
 * telling whether to start or cancel that option's upload. Unlike most classes here, it is not
 * Serializable.
 */
package com.prirator.android.mt.teacher.model;

/**
 * 问卷选项附件的上传事件：op 100 开始预上传，101 取消。
 */
public class UploadEvent {

    /**
     * 操作：100 上传，101 取消
     */
    private int op;
    /**
     * 题号（从 0 开始）
     */
    private int questionNo;
    /**
     * 选项号（从 0 开始）
     */
    private int optionNo;

    /**
     * Sets all three values at once. There is no empty constructor, so every event is built with
     * its op and its position.
     */
    public UploadEvent(int op, int questionNo, int optionNo) {
        this.op = op;
        this.questionNo = questionNo;
        this.optionNo = optionNo;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public int getQuestionNo() {
        return questionNo;
    }

    public void setQuestionNo(int questionNo) {
        this.questionNo = questionNo;
    }

    public int getOptionNo() {
        return optionNo;
    }

    public void setOptionNo(int optionNo) {
        this.optionNo = optionNo;
    }
}

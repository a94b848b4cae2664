/*
 * Serializable record pairing a question number and an operation code with a ReplyFile. It has
 * only constructors and accessors and does no checks, so any int is accepted for either number.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

public class AttachmentDraft implements Serializable {
    private int quesionNo;          //试题编号
    private int optionNo;           //操作选项 1添加 2修改 3删除 4查询
    private ReplyFile replyFile;  //回复文件

    public AttachmentDraft() {
    }

    /**
     * Stores the three values as given; replyFile may be null.
     */
    public AttachmentDraft(int quesionNo, int optionNo, ReplyFile replyFile) {
        this.quesionNo = quesionNo;
        this.optionNo = optionNo;
        this.replyFile = replyFile;
    }

    public int getQuesionNo() {
        return quesionNo;
    }

    public void setQuesionNo(int quesionNo) {
        this.quesionNo = quesionNo;
    }

    public int getOptionNo() {
        return optionNo;
    }

    public void setOptionNo(int optionNo) {
        this.optionNo = optionNo;
    }

    public ReplyFile getReplyFile() {
        return replyFile;
    }

    public void setReplyFile(ReplyFile replyFile) {
        this.replyFile = replyFile;
    }
}

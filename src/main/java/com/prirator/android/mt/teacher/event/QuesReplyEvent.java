/*
 * Bundles an answer type, a reply info object and a success flag for an event handler, all set
 * once in the constructor.
 */
package com.prirator.android.mt.teacher.event;

import com.prirator.android.mt.teacher.model.QuesReplyInfo;

import java.io.Serializable;

/**
 * @Description: 发送提问的事件
 * 
 */
@SuppressWarnings("serial")
public class QuesReplyEvent implements Serializable {
    
    /**
     * This is a boxed Integer, so it may be null; unboxing it to int without a check would throw
     * NullPointerException.
     */
    private Integer answerType;
    private QuesReplyInfo quesReplyInfo;
    private boolean isSuccess;

    public QuesReplyEvent(Integer answerType, QuesReplyInfo quesReplyInfo,boolean isSuccess) {
        this.answerType = answerType;
        this.quesReplyInfo = quesReplyInfo;
        this.isSuccess=isSuccess;
    }

    public Integer getAnswerType() {
        return answerType;
    }

    public QuesReplyInfo getQuesReplyInfo() {
        return quesReplyInfo;
    }
    
    public boolean isSuccess(){
        return isSuccess;
    }
}

/*
 * Holds answer statistics for one question: identity and type as strings, plus one nested record
 * per option with its content, image id and selection count. Like NoticeQuestion, it stores type
 * as a String, but the nested option records use an int answerType. No totals or percentages are
 * computed here.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 问卷一道题的答题统计：题目信息和各选项的作答情况。
 */
public class QuestionAnswer implements Serializable {

    /**
     * 题目id
     */
    private String questionId;
    /**
     * 题号
     */
    private String questionIndex;
    /**
     * 题目
     */
    private String questionTitle;
    /**
     * 题型：1 单选，2 多选，3 问答
     */
    private String questionType;
    /**
     * 各选项的作答统计
     */
    private List<Answer> answers;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(String questionIndex) {
        this.questionIndex = questionIndex;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    /**
     * A String code, so it is compared with equals against "1", "2" or "3".
     */
    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    /**
     * May be null or empty; a free-text question need not carry option counts.
     */
    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    /**
     * 一个选项的作答统计。answerType：1 普通选项，2 其他（自定义输入）
     */
    public static class Answer implements Serializable {

        /**
         * 题目id
         */
        private String questionId;

        /**
         * 选项id
         */
        private String answerId;

        /**
         * 选项类型：1 普通选项，2 其他
         */
        private int answerType;

        /**
         * 选项内容
         */
        private String answerContent;

        /**
         * 选项图片id
         */
        private String answerFileId;

        /**
         * 选择该项的人数
         */
        private int answerCount;

        /**
         * Repeats the parent's questionId, so each option record can be used on its own.
         */
        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getAnswerId() {
            return answerId;
        }

        public void setAnswerId(String answerId) {
            this.answerId = answerId;
        }

        /**
         * An int, unlike the String question type, so the two codes cannot be compared directly.
         */
        public int getAnswerType() {
            return answerType;
        }

        public void setAnswerType(int answerType) {
            this.answerType = answerType;
        }

        public String getAnswerContent() {
            return answerContent;
        }

        public void setAnswerContent(String answerContent) {
            this.answerContent = answerContent;
        }

        /**
         * Null when the option has no picture.
         */
        public String getAnswerFileId() {
            return answerFileId;
        }

        public void setAnswerFileId(String answerFileId) {
            this.answerFileId = answerFileId;
        }

        /**
         * Counts are independent per option, so for multiple-choice questions they can add up to
         * more than the number of respondents.
         */
        public int getAnswerCount() {
            return answerCount;
        }

        public void setAnswerCount(int answerCount) {
            this.answerCount = answerCount;
        }
    }
}

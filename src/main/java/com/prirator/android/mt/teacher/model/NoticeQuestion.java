/*
 * Models one questionnaire question with its options and submitted answers, and can copy itself
 * deeply through Java serialization. The type code is held as a String and matched against the
 * three public constants. Every object reachable from options and answers must be Serializable for
 * deepClone to succeed.
 */
package com.prirator.android.mt.teacher.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * 问卷中的一道题：题型、题号、题目、选项和（接收者的）答案。
 * 题型取值与 QuestionType 一致：1 单选，2 多选，3 问答。
 */
public class NoticeQuestion implements Serializable {

    /**
     * 单选
     */
    public static final String QUESTION_TYPE_RADIO = "1";
    /**
     * 多选
     */
    public static final String QUESTION_TYPE_MULTIPLE = "2";
    /**
     * 问答
     */
    public static final String QUESTION_TYPE_ANSWER = "3";

    /**
     * 题目id
     */
    private String questionId;

    /**
     * 题型：1 单选，2 多选，3 问答
     */
    private String questionType;

    /**
     * 题号，从 1 开始
     */
    private String questionIndex;

    /**
     * 题目
     */
    private String title;

    /**
     * 选项
     */
    private List<Option> options;

    /**
     * 已提交的答案
     */
    private List<QuestionResult> answers;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * Holds a String code, so checks against the constants need equals, not ==.
     */
    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(String questionIndex) {
        this.questionIndex = questionIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public List<QuestionResult> getAnswers() {
        return answers;
    }

    public void setAnswers(List<QuestionResult> answers) {
        this.answers = answers;
    }

    /**
     * 通过序列化复制整道题（含选项），修改副本不影响原题；失败时返回 null
     */
    public Object deepClone() {
        // Returns a new, independent object graph, so editing a copy's options or answers never
        // touches this question's lists.
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            // Serializes the full graph, including options and answers. If any element is not
            // Serializable, the exception is caught below and the method returns null.
            oo.writeObject(this);
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            // The result is typed Object, so callers must cast it to NoticeQuestion and check for
            // null first.
            return oi.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // Prints options and answers through their own toString, which depends on those element
        // types.
        return "NoticeQuestion{" +
                "questionId='" + questionId + '\'' +
                ", questionType='" + questionType + '\'' +
                ", questionIndex='" + questionIndex + '\'' +
                ", title='" + title + '\'' +
                ", options=" + options +
                ", answers=" + answers +
                '}';
    }
}

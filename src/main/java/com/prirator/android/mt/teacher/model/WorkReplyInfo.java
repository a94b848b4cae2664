/*
 * Carries one reply record: the answer's author, text, attachments, contact phone and publish
 * time, followed by an optional comment on it with its own text, time, author and attachments, and
 * an excellent flag. Every field is a plain private value reached through a getter and setter,
 * with no checks or derived state, so any string or null is accepted.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * Because the class is Serializable, CommonResourceFile elements in both lists must also be
 * serializable, or Java serialization of an instance throws NotSerializableException.
 */
public class WorkReplyInfo implements Serializable {

    /**
     * 设置精品
     */
    public static final int SET_EXCELLENT = 1;

    /**
     * 取消精品
     */
    public static final int CANCEL_EXCELLENT = 2;

    private String addUserId;
    private String answerContent;
    private String answerId;
    private String answerName;
    /**
     * Holds resource file objects rather than bare ids; it stays null until set, as there is no
     * initializer.
     */
    private List<CommonResourceFile> fileIds;
    private String phone;
    private String publishTime;
    /**
     * Both booleans default to false, so a fresh instance reads as uncommented and not excellent.
     */
    private boolean iscomment;
    private boolean isexcellent;
    private String commentContent;
    private String commentTime;
    /**
     * The accessors keep this exact spelling, so renaming the field means renaming
     * getCommetTeacher and setCommetTeacher as well.
     */
    private String commetTeacher;
    private List<CommonResourceFile> commentFileIds;

    public String getAddUserId() {
        return addUserId;
    }

    public void setAddUserId(String addUserId) {
        this.addUserId = addUserId;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswerName() {
        return answerName;
    }

    public void setAnswerName(String answerName) {
        this.answerName = answerName;
    }

    public List<CommonResourceFile> getFileIds() {
        return fileIds;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through this
     * object.
     */
    public void setFileIds(List<CommonResourceFile> fileIds) {
        this.fileIds = fileIds;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public boolean iscomment() {
        return iscomment;
    }

    public void setIscomment(boolean iscomment) {
        this.iscomment = iscomment;
    }

    public boolean isexcellent() {
        return isexcellent;
    }

    public void setIsexcellent(boolean isexcellent) {
        this.isexcellent = isexcellent;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getCommetTeacher() {
        return commetTeacher;
    }

    public void setCommetTeacher(String commetTeacher) {
        this.commetTeacher = commetTeacher;
    }

    public List<CommonResourceFile> getCommentFileIds() {
        return commentFileIds;
    }

    public void setCommentFileIds(List<CommonResourceFile> commentFileIds) {
        this.commentFileIds = commentFileIds;
    }

    @Override
    public String toString() {
        // Prints only the scalar fields; both attachment lists are left out, and null strings
        // appear as 'null' between the quotes.
        return "WorkReplyInfo{" +
                "addUserId='" + addUserId + '\'' +
                ", answerContent='" + answerContent + '\'' +
                ", answerId='" + answerId + '\'' +
                ", answerName='" + answerName + '\'' +
                ", phone='" + phone + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", iscomment=" + iscomment +
                ", isexcellent=" + isexcellent +
                ", commentContent='" + commentContent + '\'' +
                ", commentTime='" + commentTime + '\'' +
                ", commetTeacher='" + commetTeacher + '\'' +
                '}';
    }
}

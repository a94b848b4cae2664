/*
 * Plain homework record: publish time, id, text, image and voice file ids, and the target classes.
 * equals and hashCode use all six fields, and the class is not Serializable.
 */
package com.prirator.android.mt.teacher.model;

import java.util.List;

/**
 * <p>作业</p>
 */

public class Homework{

    /**
     * The unit is not fixed here; the value only feeds equality, hashing and toString.
     */
    private long       publishTime;

    /**
     * 作业ID
     */
    private String     homeworkId;

    /**
     * 作业内容
     */
    private String     homeworkContent;

    /**
     * 图片
     */

    private String     fileId;

    /**
     * 语音
     */
    private String     mediaFileId;

    /**
     * 发送班级
     * */
    private List<Clazz>    clazzs;


    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getHomeworkContent() {
        return homeworkContent;
    }

    public void setHomeworkContent(String homeworkContent) {
        this.homeworkContent = homeworkContent;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getMediaFileId() {
        return mediaFileId;
    }

    public void setMediaFileId(String mediaFileId) {
        this.mediaFileId = mediaFileId;
    }

    public List<Clazz> getClazzs() {
        return clazzs;
    }

    /**
     * Keeps the caller's list itself, so later changes to it change this Homework's equality and
     * hash.
     */
    public void setClazzs(List<Clazz> clazzs) {
        this.clazzs = clazzs;
    }

    /**
     * clazzs is compared with List.equals, which calls Clazz.equals on each pair, so two otherwise
     * identical homeworks differ if a class's users or chooserNums differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Homework homework = (Homework) o;

        if (publishTime != homework.publishTime) {
            return false;
        }
        if (homeworkId != null ? !homeworkId.equals(homework.homeworkId) : homework.homeworkId != null) {
            return false;
        }
        if (homeworkContent != null ? !homeworkContent.equals(homework.homeworkContent) : homework.homeworkContent != null) {
            return false;
        }
        if (fileId != null ? !fileId.equals(homework.fileId) : homework.fileId != null) {
            return false;
        }
        if (mediaFileId != null ? !mediaFileId.equals(homework.mediaFileId) : homework.mediaFileId != null) {
            return false;
        }
        return clazzs != null ? clazzs.equals(homework.clazzs) : homework.clazzs == null;

    }

    @Override
    public int hashCode() {
        // Folds the long into an int by XORing its high and low 32 bits. Example: publishTime
        // 4294967301, which is 2^32 plus 5, gives 1 XOR 5 = 4.
        int result = (int) (publishTime ^ (publishTime >>> 32));
        result = 31 * result + (homeworkId != null ? homeworkId.hashCode() : 0);
        result = 31 * result + (homeworkContent != null ? homeworkContent.hashCode() : 0);
        result = 31 * result + (fileId != null ? fileId.hashCode() : 0);
        result = 31 * result + (mediaFileId != null ? mediaFileId.hashCode() : 0);
        // Hashing the list hashes every Clazz in it, so the cost grows with the number of classes
        // and their users.
        result = 31 * result + (clazzs != null ? clazzs.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists all six fields with values in single quotes; clazzs is rendered by each Clazz's
        // own toString.
        return "publishTime='" + publishTime + '\'' +
                "homeworkId='" + homeworkId + '\'' +
                ", homeworkContent='" + homeworkContent + '\'' +
                ", fileId='" + fileId + '\'' +
                ", mediaFileId='" + mediaFileId + '\'' +
                ", clazzs='" + clazzs + '\'';
    }
}

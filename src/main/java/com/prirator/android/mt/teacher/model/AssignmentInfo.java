/*
 * Model of one submitted assignment: its identifiers, sender, plain and rich text, subject,
 * publish time, duration in seconds, classes, file ids and attachments, each with a plain getter
 * and setter. equals and hashCode cover all twelve fields, so an instance can serve as a set
 * member or map key as long as it is not changed afterwards. List fields compare element by
 * element through the equals of Clazz, AnnexFile and String. toString prints every field.
 */
package com.prirator.android.mt.teacher.model;

import java.util.List;

/**
 * 作业Info
 */
public class AssignmentInfo {
    // 作业id
    private String homeworkId;
    // 提交人
    private String senderName;
    // 译文id
    private String mediaFileId ="";
    // 译文文本
    private String homeworkTxt;
    // 译文富文本
    private String homeworkHtml;
    // 科目
    private String subject;
    // 发送时间
    private long publishTime;
    // 译文时长s
    private int second;
    // 班级列表
    private List<Clazz> clazzs;
    // 文件列表
    private List<String> fileIds;
    // 是否有附件
    private boolean hasAunnex;
    // 附件
    private List<AnnexFile> annexFiles;

    public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getMediaFileId() {
		return mediaFileId;
	}

	public void setMediaFileId(String mediaFileId) {
		this.mediaFileId = mediaFileId;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public String getHomeworkHtml() {
		return homeworkHtml;
	}

	public void setHomeworkHtml(String homeworkHtml) {
		this.homeworkHtml = homeworkHtml;
	}

	public String getHomeworkTxt() {
		return homeworkTxt;
	}

	public void setHomeworkTxt(String homeworkTxt) {
		this.homeworkTxt = homeworkTxt;
	}

	public List<Clazz> getClazzs() {
		return clazzs;
	}

	public void setClazzs(List<Clazz> clazzs) {
		this.clazzs = clazzs;
	}

	/**
	 * The getters return the stored list itself, so changes a caller makes to it alter this object
	 * and its hash code.
	 */
	public List<String> getFileIds() {
		return fileIds;
	}

	public void setFileIds(List<String> fileIds) {
		this.fileIds = fileIds;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

    /**
     * hasAunnex is an independent flag: setting it neither checks nor fills annexFiles, and
     * annexFiles may hold entries while it is false.
     */
    public boolean isHasAunnex() {
        return hasAunnex;
    }

    public void setHasAunnex(boolean hasAunnex) {
        this.hasAunnex = hasAunnex;
    }

    public List<AnnexFile> getAnnexFiles() {
        return annexFiles;
    }

    public void setAnnexFiles(List<AnnexFile> annexFiles) {
        this.annexFiles = annexFiles;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AssignmentInfo that = (AssignmentInfo) o;

        // Primitive fields are compared with ==; each reference field below matches when both
        // sides are null or when equals holds.
        if (publishTime != that.publishTime)
            return false;
        if (second != that.second)
            return false;
        if (hasAunnex != that.hasAunnex)
            return false;
        if (homeworkId != null ? !homeworkId.equals(that.homeworkId) : that.homeworkId != null)
            return false;
        if (senderName != null ? !senderName.equals(that.senderName) : that.senderName != null)
            return false;
        if (mediaFileId != null ? !mediaFileId.equals(that.mediaFileId) : that.mediaFileId != null)
            return false;
        if (homeworkTxt != null ? !homeworkTxt.equals(that.homeworkTxt) : that.homeworkTxt != null)
            return false;
        if (homeworkHtml != null ? !homeworkHtml.equals(that.homeworkHtml)
                : that.homeworkHtml != null)
            return false;
        if (subject != null ? !subject.equals(that.subject) : that.subject != null)
            return false;
        if (clazzs != null ? !clazzs.equals(that.clazzs) : that.clazzs != null)
            return false;
        if (fileIds != null ? !fileIds.equals(that.fileIds) : that.fileIds != null)
            return false;
        // The last field is folded into the return value, which is true only when annexFiles match
        // under the same null rule.
        return !(annexFiles != null ? !annexFiles.equals(that.annexFiles) : that.annexFiles != null);

    }

    /**
     * Combines the fields in declaration order, multiplying the running value by 31 before adding
     * the next field's hash. A null field adds 0, and hasAunnex adds 1 or 0. It uses the same
     * fields as equals, so equal instances hash alike.
     */
    @Override
    public int hashCode() {
        int result = homeworkId != null ? homeworkId.hashCode() : 0;
        result = 31 * result + (senderName != null ? senderName.hashCode() : 0);
        result = 31 * result + (mediaFileId != null ? mediaFileId.hashCode() : 0);
        result = 31 * result + (homeworkTxt != null ? homeworkTxt.hashCode() : 0);
        result = 31 * result + (homeworkHtml != null ? homeworkHtml.hashCode() : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XOR of its high and low halves; for example,
        // publishTime = 2^32 + 5 gives 1 ^ 5 = 4.
        result = 31 * result + (int) (publishTime ^ (publishTime >>> 32));
        result = 31 * result + second;
        result = 31 * result + (clazzs != null ? clazzs.hashCode() : 0);
        result = 31 * result + (fileIds != null ? fileIds.hashCode() : 0);
        result = 31 * result + (hasAunnex ? 1 : 0);
        result = 31 * result + (annexFiles != null ? annexFiles.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists are printed through their own toString, so the element text depends on Clazz and
        // AnnexFile.
        return "AssignmentInfo{" + "homeworkId='" + homeworkId + '\'' + ", senderName='"
                + senderName + '\'' + ", mediaFileId='" + mediaFileId + '\'' + ", homeworkTxt='"
                + homeworkTxt + '\'' + ", homeworkHtml='" + homeworkHtml + '\'' + ", subject='"
                + subject + '\'' + ", publishTime=" + publishTime + ", second=" + second
                + ", clazzs=" + clazzs + ", fileIds=" + fileIds + ", hasAunnex=" + hasAunnex
                + ", annexFiles=" + annexFiles + '}';
    }
}

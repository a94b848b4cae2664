/*
 * Holds one homework record whose fields map one-to-one onto the columns that TeacherHomeworkDao
 * reads and writes, and adapts it to TaskItemBase so it can be shown as a task item. Most
 * TaskItemBase answers come from stored fields: content from homeworkContent, snapshot from
 * fileId, main id from homeworkId, and the title built from the class list stored as JSON array
 * text in clazzs. Some answers are constants, such as read status true, overdue time 0 and an
 * empty receiver name. The full constructor's parameter order matches the column order the DAO
 * uses when it builds an entity from a cursor.
 */
package com.prirator.android.mt.teacher.db.gen;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.model.TaskItemBase;
import com.prirator.android.mt.teacher.model.TaskItemStatus;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TeacherHomework implements TaskItemBase{
    /**
     * Local row key; it stays null until the DAO inserts the entity and writes the generated row
     * id back here.
     */
    private Long id;

    /** not-null */
    private String userId;

    private String subjectName;

    /** 任务接收人id */
    private String recId;

    /** not-null */
    private String homeworkId;

    /**
     * Primitive, so it defaults to 0 and is always bound on insert, matching the NOT NULL column.
     */
    private long publishTime;

    /** 内容 */
    private String homeworkContent;
    private String fileId;
    private String mediaFileId;

    /**
     * JSON array text of Clazz objects; getTitle parses it on every call rather than keeping a
     * parsed list.
     */
    private String clazzs;

    /** 是否已撤销 */
    private Boolean withdrawn;

    /**
     * Attachment file id; getHasFile treats null and the empty string alike as no attachment.
     */
    private String aunnexFileId;

    private String aunnexSuffix;

    private Integer flag;

    public TeacherHomework() {
    }

    public TeacherHomework(Long id) {
        this.id = id;
    }

    /**
     * Argument order must match the cursor column order in TeacherHomeworkDao.readEntity, which
     * calls this constructor positionally.
     */
    public TeacherHomework(Long id, String userId, String subjectName, String recId, String homeworkId, long publishTime, String homeworkContent, String fileId, String mediaFileId, String clazzs, Boolean withdrawn, String aunnexFileId, String aunnexSuffix, Integer flag) {
        this.id = id;
        this.userId = userId;
        this.subjectName = subjectName;
        this.recId = recId;
        this.homeworkId = homeworkId;
        this.publishTime = publishTime;
        this.homeworkContent = homeworkContent;
        this.fileId = fileId;
        this.mediaFileId = mediaFileId;
        this.clazzs = clazzs;
        this.withdrawn = withdrawn;
        this.aunnexFileId = aunnexFileId;
        this.aunnexSuffix = aunnexSuffix;
        this.flag = flag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** not-null */
    public String getUserId() {
        return userId;
    }

    /** not-null */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /** 任务接收人id */
    @Override
    public String getRecId() {
        return recId;
    }

    /** 任务接收人id */
    public void setRecId(String recId) {
        this.recId = recId;
    }

    /** not-null */
    public String getHomeworkId() {
        return homeworkId;
    }

    /** not-null */
    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    @Override
    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    /** 内容 */
    public String getHomeworkContent() {
        return homeworkContent;
    }

    /** 内容 */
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

    public String getClazzs() {
        return clazzs;
    }

    public void setClazzs(String clazzs) {
        this.clazzs = clazzs;
    }

    /** 是否已撤销 */
    public Boolean getWithdrawn() {
        return withdrawn;
    }

    /** 是否已撤销 */
    public void setWithdrawn(Boolean withdrawn) {
        this.withdrawn = withdrawn;
    }

    public String getAunnexFileId() {
        return aunnexFileId;
    }

    public void setAunnexFileId(String aunnexFileId) {
        this.aunnexFileId = aunnexFileId;
    }

    public String getAunnexSuffix() {
        return aunnexSuffix;
    }

    public void setAunnexSuffix(String aunnexSuffix) {
        this.aunnexSuffix = aunnexSuffix;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    @Override
    public TaskItemStatus getCompleteStatus() {
        return null;
    }

    @Override
    public Boolean getHasFile() {
        // True only for a non-null, non-empty attachment id; fileId and mediaFileId play no part
        // here.
        return aunnexFileId!=null&&!aunnexFileId.isEmpty();
    }

    @Override
    public String getContent() {
        return homeworkContent;
    }

    @Override
    public String getSnapshot() {
        // The snapshot comes from fileId, not from the attachment id that getHasFile checks.
        return getFileId();
    }

    @Override
    public Boolean getReadStatus() {
        return true;
    }

    @Override
    public Boolean getHasAudio() {
        // StringUtils.isNotEmpty is false for both null and empty, so an empty media id counts as
        // no audio.
        return StringUtils.isNotEmpty(getMediaFileId());
    }

    @Override
    public String getMainId() {
        // Always homeworkId, the column the DAO declares UNIQUE, whatever recId holds.
        return homeworkId;
    }

    @Override
    public long getOverDueTime() {
        return 0;
    }

    @Override
    public String getReceiverName() {
        // Receiver text for homework is carried by getTitle instead, so this stays empty.
        return "";
    }

    /**
     * Joins each class as grade name, class name and head count in parentheses, putting a
     * full-width semicolon between entries and none after the last. Null grade or class names are
     * skipped rather than printed. For example grade G1, class C2, total 30, then class C3 with a
     * null grade and total 25, gives G1C2(30人)；C3(25人). A null or empty list returns an empty
     * string.
     */
    public String getReceiverString(List<Clazz> boradClazz) {
        StringBuilder sb = new StringBuilder("");
        if (null != boradClazz && boradClazz.size() > 0) {
            for (int i = 0; i < boradClazz.size(); i++) {
                Clazz item = boradClazz.get(i);
                if (null != item.getGradeName()) {
                    sb.append(item.getGradeName());
                }

                if (null != item.getClassName()) {
                    sb.append(item.getClassName());
                }

                sb.append("(").append(item.getTotal()).append("人)");

                if (i + 1 < boradClazz.size()) {
                    sb.append("；");
                }
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    @Override
    public String getTitle() {
        // Parses clazzs afresh on each call, so the title always follows the current field value;
        // an empty list gives an empty title.
        List<Clazz> receiverList = JSONObject.parseArray(getClazzs(), Clazz.class);
        if (null != receiverList && receiverList.size() > 0) {
            return getReceiverString(receiverList);
        } else {
            return "";
        }
    }
}

/*
 * Exposes the fields the home list reads from each homework, notice or announcement entity, so the
 * list can treat them alike.
 */
package com.prirator.android.mt.teacher.model;

/**
 * 首页列表（NewIndexAdapter）的一个条目：作业、通知和学校公告的数据库实体都实现它。
 */
public interface TaskItemBase {

    /**
     * 条目的主id（作业id、通知id）
     */
    String getMainId();

    /**
     * 接收记录id
     */
    String getRecId();

    String getTitle();

    String getContent();

    /**
     * 快照图片id
     */
    String getSnapshot();

    String getReceiverName();

    long getPublishTime();

    /**
     * 截止时间
     */
    long getOverDueTime();

    /**
     * The read status, audio and file flags return a boxed Boolean, so an implementation may
     * return null.
     */
    Boolean getReadStatus();

    Boolean getHasAudio();

    Boolean getHasFile();

    /**
     * 完成状态，没有时为 null
     */
    TaskItemStatus getCompleteStatus();
}

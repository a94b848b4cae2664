/*
 * Describes one contiguous run of homework ids in a cached timeline, with its first and last ids
 * kept alongside the list. Nothing here keeps headId and endId in step with the list, so they are
 * set together with it.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 作业时间轴上的一个连续数据块：块 id、块内首尾作业 id 和按顺序排列的作业 id 列表。
 * 以 JSON 存在作业缓存中（AssignmentTimeline）。
 */
public class AssignmentBlock implements Serializable {

    /**
     * 块id（生成时的 NTP 时间）
     */
    private String blockId;
    /**
     * 块内第一条（最新）作业id
     */
    private String headId;
    /**
     * 块内最后一条（最旧）作业id
     */
    private String endId;
    /**
     * 块内作业id，按时间从新到旧
     */
    private List<String> homeworkIds;

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public String getEndId() {
        return endId;
    }

    public void setEndId(String endId) {
        this.endId = endId;
    }

    /**
     * Returns the stored list itself, so any change the caller makes alters this block.
     */
    public List<String> getHomeworkIds() {
        return homeworkIds;
    }

    public void setHomeworkIds(List<String> homeworkIds) {
        this.homeworkIds = homeworkIds;
    }

    /**
     * 块内作业数量；没有列表时为 0
     */
    public int getCount() {
        // A null list and an empty list both give 0. A list of three ids gives 3.
        return homeworkIds == null ? 0 : homeworkIds.size();
    }
}

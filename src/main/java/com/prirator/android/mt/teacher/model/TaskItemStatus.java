package com.prirator.android.mt.teacher.model;

/**
 * 列表条目（作业、通知、公告）的完成状态；为 null 时列表按已读状态显示未读标记。
 */
public enum TaskItemStatus {
    /**
     * 未完成
     */
    UNFINISHED,
    /**
     * 已完成
     */
    FINISHED,
    /**
     * 已过期
     */
    OVERDUE
}

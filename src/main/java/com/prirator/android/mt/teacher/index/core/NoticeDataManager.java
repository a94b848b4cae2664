/*
 * Binds the shared index-list logic to notices through a lazily created singleton backed by the
 * notice database operation. The notice id serves as the deletion key. release detaches all
 * observers and drops the instance, so the next getInstance creates a new manager.
 */
package com.prirator.android.mt.teacher.index.core;

import com.prirator.android.mt.teacher.db.gen.TeacherNotice;
import com.prirator.android.mt.teacher.db.operation.NoticeOperation;
import com.prirator.android.mt.teacher.index.DiskCacheOperation;

/**
 * 通知首页的数据管理（内存列表 + 数据库缓存 TEACHER_NOTICE）
 */
public class NoticeDataManager extends IndexDataManager<TeacherNotice> {

    private static NoticeDataManager INSTANCE;

    private NoticeDataManager() {
    }

    public static synchronized NoticeDataManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NoticeDataManager();
        }
        return INSTANCE;
    }

    @Override
    protected DiskCacheOperation<TeacherNotice> getDiskCache() {
        return NoticeOperation.getInstance();
    }

    @Override
    protected String getDiskKey(TeacherNotice item) {
        return item.getNoticeId();
    }

    /**
     * 释放：移除观察者，下次使用时重新创建（切换用户后使用新用户的数据）
     */
    public void release() {
        deleteObservers();
        synchronized (NoticeDataManager.class) {
            // Same class lock as the synchronized static getInstance, so the reset cannot
            // interleave with creation.
            INSTANCE = null;
        }
    }
}

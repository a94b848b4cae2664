/*
 * Binds the shared index-list logic to homework items through a lazily created singleton. Its disk
 * cache is the homework database operation, and its deletion key is the homework id. release
 * detaches all observers and drops the instance, so the next getInstance builds a fresh manager.
 */
package com.prirator.android.mt.teacher.index.core;

import com.prirator.android.mt.teacher.db.gen.TeacherHomework;
import com.prirator.android.mt.teacher.db.operation.HomeworkOperation;
import com.prirator.android.mt.teacher.index.DiskCacheOperation;

/**
 * 作业首页的数据管理（内存列表 + 数据库缓存 TEACHER_HOMEWORK）
 */
public class HomeworkDataManager extends IndexDataManager<TeacherHomework> {

    private static HomeworkDataManager INSTANCE;

    private HomeworkDataManager() {
    }

    public static synchronized HomeworkDataManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HomeworkDataManager();
        }
        return INSTANCE;
    }

    @Override
    protected DiskCacheOperation<TeacherHomework> getDiskCache() {
        return HomeworkOperation.getInstance();
    }

    @Override
    protected String getDiskKey(TeacherHomework item) {
        return item.getHomeworkId();
    }

    /**
     * 释放：移除观察者，下次使用时重新创建（切换用户后使用新用户的数据）
     */
    public void release() {
        deleteObservers();
        synchronized (HomeworkDataManager.class) {
            // Cleared under the class lock, which is the same lock the synchronized static
            // getInstance holds, so a concurrent getInstance sees either the old instance or null.
            INSTANCE = null;
        }
    }
}

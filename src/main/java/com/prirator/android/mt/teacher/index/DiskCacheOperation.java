/*
 * Generic cache contract keyed by id: lookups by id and sender, time-ranged paged loads, single or
 * bulk adds, withdraw and overdue marking, deletes and clearing by class id.
 */
package com.prirator.android.mt.teacher.index;

import java.util.List;

/**
 * 缓存操作
 *
 */
public interface DiskCacheOperation<T> {

    T load(String id, String sender);

    List<T> load(String id, Timestamp startTime, Timestamp endtTime, int step);

    void add(String id, List<T> list);

    void add(String id, T data);

    boolean withdraw(String id, String sender, boolean isRead);

    boolean overDue(String id, String sender);

    boolean delete(String id, String sender);

    void clear(String classId);
}

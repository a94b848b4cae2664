/*
 * Keeps an in-memory list and a per-user disk cache aligned. Each add, replace and removal is
 * applied to both, and each change is announced to observers as a NotifyModel with its operation,
 * position, count and source. Subclasses supply only the cache and the key used to delete from it.
 * The user id is read from CacheUtil on every call, and mutators lock the instance.
 */
package com.prirator.android.mt.teacher.index.core;

import com.prirator.android.mt.teacher.index.DataOperation;
import com.prirator.android.mt.teacher.index.DataSource;
import com.prirator.android.mt.teacher.index.DiskCacheOperation;
import com.prirator.android.mt.teacher.index.NotifyModel;
import com.prirator.android.mt.teacher.index.Timestamp;
import com.prirator.android.mt.teacher.model.TaskItemBase;
import com.prirator.android.mt.teacher.util.CacheUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 首页列表（通知、作业）的数据管理基类
 * <p>
 * Holds the list shown by the index screen, newest first, and keeps the disk cache in step with
 * it. Every change is reported to the observers as a {@link NotifyModel}; the screens queue the
 * model and apply it on the main thread. The list object never changes, so an adapter built over
 * {@link #getData()} always sees the current items.
 */
public abstract class IndexDataManager<T extends TaskItemBase> extends Observable {

    private final Logger logger = LoggerFactory.getLogger(IndexDataManager.class);

    /** 从缓存加载的条数 */
    public static final int LOAD_CACHE_ROW = 15;

    private final List<T> mData = new ArrayList<T>();

    /** 本地缓存 */
    protected abstract DiskCacheOperation<T> getDiskCache();

    /** 缓存中删除条目时使用的键 */
    protected abstract String getDiskKey(T item);

    private String getUserId() {
        return CacheUtil.getUserId();
    }

    /**
     * 从本地缓存加载最新的数据，替换当前显示的数据
     *
     * @return 加载到的条数
     */
    public synchronized int loadLatest() {
        // Asks for at most LOAD_CACHE_ROW (15) rows for the current user. The list is cleared even
        // when the cache returns null, which leaves nothing displayed.
        List<T> cache = getDiskCache().load(getUserId(), null, null, LOAD_CACHE_ROW);
        mData.clear();
        if (cache != null) {
            mData.addAll(cache);
        }
        logger.debug("loadLatest from disk cache, size=" + mData.size());
        // An empty result sends no notification even though the list was cleared, so the return
        // value is the only signal.
        if (!mData.isEmpty()) {
            notifyChange(new NotifyModel(DataOperation.ADD, 0, mData.size(), DataSource.DATABASE));
        }
        return mData.size();
    }

    /**
     * 接口返回的较新数据，插入到头部
     */
    public synchronized void insertFromHead(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Dropping matching ids first moves a re-sent item to the head instead of showing it
        // twice. Each removal is announced as its own DELETE before the ADD.
        dropIfExist(list);
        mData.addAll(0, list);
        getDiskCache().add(getUserId(), list);
        notifyChange(new NotifyModel(DataOperation.ADD, 0, list.size(), DataSource.NETWORK));
    }

    /**
     * 接口返回的历史数据，追加到尾部
     */
    public synchronized void insert(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        dropIfExist(list);
        // start is read after duplicates are dropped. For example, 10 rows plus 5 new items, 2 of
        // which are already shown, leaves 8 rows, so the ADD covers 5 items from position 8.
        int start = mData.size();
        mData.addAll(list);
        getDiskCache().add(getUserId(), list);
        notifyChange(new NotifyModel(DataOperation.ADD, start, list.size(), DataSource.NETWORK));
    }

    /**
     * 与已显示数据之间可能有断层时，用接口数据替换全部数据（包括本地缓存）
     */
    public synchronized void replaceAll(List<T> list) {
        String userId = getUserId();
        mData.clear();
        // The cache is cleared before anything is written, so a null list leaves both empty and
        // still sends a REPLACE with count 0.
        getDiskCache().clear(userId);
        if (list != null) {
            mData.addAll(list);
            getDiskCache().add(userId, list);
        }
        notifyChange(new NotifyModel(DataOperation.REPLACE, 0, mData.size(), DataSource.NETWORK));
    }

    /**
     * 删除已撤回或无权查看的条目（显示列表和本地缓存）
     *
     * @param userId     用户id，为空时取当前用户
     * @param mainId     条目id（{@link TaskItemBase#getMainId()}）
     * @param markAsRead 教师发出的条目没有已读状态，仅为与缓存接口一致
     */
    public synchronized void deleteIfExist(String userId, String mainId, boolean markAsRead) {
        if (userId == null || userId.isEmpty()) {
            userId = getUserId();
        }
        // When no displayed item matches, mainId itself is passed to the cache; a match switches
        // to the subclass's disk key.
        String diskKey = mainId;
        int position = -1;
        for (int i = 0; i < mData.size(); i++) {
            T item = mData.get(i);
            if (mainId != null && mainId.equals(item.getMainId())) {
                position = i;
                diskKey = getDiskKey(item);
                break;
            }
        }
        // Runs whether or not the item is displayed, so cached entries beyond the shown rows are
        // removed as well.
        getDiskCache().delete(userId, diskKey);
        if (position >= 0) {
            mData.remove(position);
            notifyChange(new NotifyModel(DataOperation.DELETE, position, DataSource.DATABASE));
        }
    }

    /**
     * 清空显示的数据
     */
    public synchronized void clear() {
        mData.clear();
        notifyChange(new NotifyModel(DataOperation.CLEAR, DataSource.NONE));
    }

    /**
     * 本地缓存被清理后，清空显示的数据
     */
    public void clearLocalCache() {
        clear();
    }

    public List<T> getData() {
        return mData;
    }

    public synchronized T getItem(int position) {
        return mData.get(position);
    }

    public synchronized int getDisplayCount() {
        return mData.size();
    }

    /**
     * 最新一条的位置，列表为空时返回null
     */
    public synchronized Timestamp getHead() {
        if (mData.isEmpty()) {
            return null;
        }
        T item = mData.get(0);
        return new Timestamp(item.getPublishTime(), item.getMainId());
    }

    /**
     * 最后一条的位置，列表为空时返回null
     */
    public synchronized Timestamp getEnd() {
        if (mData.isEmpty()) {
            return null;
        }
        T item = mData.get(mData.size() - 1);
        return new Timestamp(item.getPublishTime(), item.getMainId());
    }

    /**
     * 去掉显示列表中与新数据id相同的旧条目
     */
    private void dropIfExist(List<T> list) {
        List<String> ids = new ArrayList<String>();
        for (T item : list) {
            ids.add(item.getMainId());
        }
        // position counts only kept items, so each DELETE index fits the list after earlier
        // removals. Removing items at original positions 1 and 3 reports 1, then 2.
        int position = 0;
        Iterator<T> it = mData.iterator();
        while (it.hasNext()) {
            if (ids.contains(it.next().getMainId())) {
                it.remove();
                notifyChange(new NotifyModel(DataOperation.DELETE, position, DataSource.NETWORK));
            } else {
                position++;
            }
        }
    }

    /**
     * java.util.Observable skips notifyObservers unless setChanged was called. Observers run
     * synchronously on this thread while a synchronized caller still holds this instance's lock.
     */
    protected void notifyChange(NotifyModel model) {
        setChanged();
        notifyObservers(model);
        clearChanged();
    }
}

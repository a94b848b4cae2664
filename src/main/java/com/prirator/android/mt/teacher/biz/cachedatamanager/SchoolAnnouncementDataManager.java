/*
 * Keeps the current user's school announcements in an in-memory list that mirrors rows stored
 * through DefaultSchoolAnnounceService. The singleton loads the stored rows when it is built.
 * Server pages and pushed items are merged in by first dropping cached entries with the same recId
 * and then re-sorting. State changes (read, withdrawn, joined, overdue) update the cached objects
 * and the database and notify FTWorkbenchManager so the workbench unread count follows. The query
 * time lives in a per-user preference file, and releaseAllData discards the instance so the next
 * getInstance reloads for whoever is then logged in.
 */
package com.prirator.android.mt.teacher.biz.cachedatamanager;

import android.text.TextUtils;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.statesync.OfflineLog;
import com.prirator.android.mt.teacher.biz.statesync.OfflineLogState;
import com.prirator.android.mt.teacher.db.gen.TeacherSchoolAnnouncement;
import com.prirator.android.mt.teacher.db.impl.DefaultSchoolAnnounceService;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.LocalDataOperation;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 校内公告数据管理类
 */
public class SchoolAnnouncementDataManager {

    /**
     * Created lazily by getInstance and set back to null by releaseAllData, so the next access
     * rebuilds the manager from storage.
     */
    private static SchoolAnnouncementDataManager INSTANCE;

    /**
     * Selects both the database rows and the preference file "LOCAL_DATA" + userId. setUserId
     * changes it without reloading mList.
     */
    private String userId = "";

    /**
     * Re-sorted by the element type's natural ordering after each merge. getFromId and getToId
     * read its first and last entries.
     */
    private List<TeacherSchoolAnnouncement> mList = new ArrayList<TeacherSchoolAnnouncement>();

    private DefaultSchoolAnnounceService mAnnService;

    /** 查询最新的校内公告的时间 */
    private long startTime = 0;

    /** 校内公告已经被撤回的list */
    private List<String> mNoticeIdList = new ArrayList<String>();

    private SchoolAnnouncementDataManager() {
        userId = CacheUtil.getUserId();
        if (mAnnService == null) {
            mAnnService = DefaultSchoolAnnounceService.getInstance();
        }
        // Must run after mAnnService is assigned, because loading queries that service for the
        // user id read just above.
        initLocalAnnListData();
    }

    /**
     * Only the first call builds the manager, which reads the current user's announcements from
     * the database.
     */
    public static SchoolAnnouncementDataManager getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new SchoolAnnouncementDataManager();
        }
        return INSTANCE;
    }

    /**
     * 获取校内公告集合
     *
     * @return
     */
    public List<TeacherSchoolAnnouncement> getmList() {
        return mList;
    }

    /**
     * 设置校内公告集合
     *
     * @return
     */
    public void setmList(List<TeacherSchoolAnnouncement> mList) {
        this.mList = mList;
    }

    /**
     * 重置为新用户数据
     *
     * @param userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取最新校内公告时间
     *
     * @return
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 设置最新校内公告时间
     *
     * @return
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        // Stored so initLocalAnnListData can restore it later. Here the arguments are key, value,
        // file, while getLong takes file, key.
        PreferencesUtils.putLong("query_notice_time", startTime, "LOCAL_DATA" + userId);
    }

    /**
     * 释放数据
     */
    public void releaseAllData() {
        mList.clear();
        mNoticeIdList.clear();
        startTime = 0;
        userId = "";
        // With the static reference cleared, the next getInstance builds a fresh manager using
        // CacheUtil's user id at that time.
        INSTANCE = null;
    }

    /**
     * 登陆后初始化数据
     */
    private void initLocalAnnListData() {
        if (!mList.isEmpty()) {
            mList.clear();
        }

        List<TeacherSchoolAnnouncement> announcement = mAnnService.query(userId);
        // startTime is restored only when stored rows exist. With an empty database it stays 0.
        if (announcement == null || announcement.size() == 0) {
        } else {
            mList.addAll(announcement);
            startTime = PreferencesUtils.getLong("LOCAL_DATA" + userId, "query_notice_time");
        }
    }

    /**
     * 清空缓存数据
     */
    public void clearLocalCache() {
        mList.clear();
    }

    /**
     * 获取当前集合中最新的公告接口id
     */
    public String getFromId() {
        // Returns an empty string when nothing is cached. Otherwise it returns the noticeId at
        // index 0 of the sorted list.
        return mList != null && !mList.isEmpty() ? mList.get(0).getNoticeId() : "";
    }

    /**
     * 获取当前集合中过期的公告接口id
     */
    public String getToId() {
        return mList != null && !mList.isEmpty() ? mList.get(mList.size() - 1).getNoticeId() : "";
    }

    /**
     * 更新接口上拉数据
     *
     * @param newList 接口返回的list
     */
    public void updateLocalAnnListData(List<TeacherSchoolAnnouncement> newList) {
        // Replaces the cache and the database wholesale. The user's rows are cleared before
        // newList is stored, and then the cache is rebuilt from the same list and sorted.
        mList.clear();
        mAnnService.clear(userId);
        mAnnService.add(userId, newList);
        mList.addAll(newList);
        Collections.sort(mList);
    }

    /**
     * 检查添加的数据是否已经存在,如果存在则删除旧数据
     *
     * @param list 新数据
     */
    private void dropOldDataIfExist(List<TeacherSchoolAnnouncement> list) {
        // Duplicates are found only against cached entries, so with an empty cache nothing is
        // dropped. Example: cached recIds A, B, C and incoming B, D; B is removed from the cache
        // and the database, and the caller then adds B and D.
        if (!mList.isEmpty()) {
            // 所有新的recId
            List<String> recIdList = new ArrayList<String>();
            for (TeacherSchoolAnnouncement ann : list) {
                String recId = ann.getRecId();
                recIdList.add(recId);
            }
            // 删除已存在数据
            Iterator<TeacherSchoolAnnouncement> it = mList.iterator();
            while (it.hasNext()) {
                TeacherSchoolAnnouncement ann = it.next();
                if (recIdList.contains(ann.getRecId())) {
                    it.remove();
                    // The database row goes too, so the store stays in step with the cache before
                    // the caller re-adds the incoming copy.
                    mAnnService.remove(ann.getRecId());
                }
            }
        }
    }

    /**
     * 推送过来的公告，插入到首位
     *
     * @param headList
     */
    public void addToHead(List<TeacherSchoolAnnouncement> headList) {
        dropOldDataIfExist(headList);
        // Inserting at index 0 does not fix the final position; the sort that follows decides it.
        mList.addAll(0, headList);
        Collections.sort(mList);
        mAnnService.add(userId, headList);
    }

    /**
     * 校内公告接口返回的数据，插入到尾部
     *
     * @param tailList
     */
    public void addToTail(List<TeacherSchoolAnnouncement> tailList) {
        // 检查是否存在并删除
        dropOldDataIfExist(tailList);
        mList.addAll(tailList);
        Collections.sort(mList);
        mAnnService.add(userId, tailList);
    }

    /**
     * 更新本地缓存中的"已读"状态，未读时才更新
     *
     * @param ann
     * @param read
     * @param updatecount 是否减少工作台未读数
     * @return 更新了返回1，否则返回0
     */
    public int updateAnnReadByRecId(TeacherSchoolAnnouncement ann, boolean read, boolean updatecount) {
        int result = 0;
        // Acts only on unread items. An already-read item gets no write and no workbench
        // decrement, and the method returns 0.
        if (ann.getRead() == false) {
            result = 1;
            if (updatecount) {
                FTWorkbenchManager.getInstance()
                    .unReadDec(SystemNoticeType.NOTICE, Constants.DEGREE_OF_REDUCTION.MINUS_ONE);
            }
            ann.setRead(read);
            mAnnService.updateRead(ann.getRecId(), read);
        }
        return result;
    }

    /**
     * 更新本地缓存中的"撤回"状态
     *
     * @param ann
     * @param withdrawn
     */
    public void updateAnnWithDrawnByRecId(TeacherSchoolAnnouncement ann, boolean withdrawn) {
        // Writes only when the item is not yet withdrawn. Once withdrawn, this call cannot set it
        // back.
        if (ann.getWithdrawn() == false) {
            ann.setWithdrawn(withdrawn);
            mAnnService.updateWithDrawn(ann.getRecId(), withdrawn);
        }
    }

    /**
     * 更新本地缓存中的"过期"状态
     *
     * @param ann
     * @param overDue
     */
    public void updateAnnOverDueByRecId(TeacherSchoolAnnouncement ann, boolean overDue) {
        // Unlike the read and withdrawn updaters, this writes unconditionally.
        ann.setOverDue(overDue);
        mAnnService.updateOverDue(ann.getRecId(), overDue);
    }

    /**
     * 校内公告已撤回未读的公告和正常已读的公告数量清空（不真实删除）
     */
    public void updateWithDrawnNoticeList(List<String> noticeIdList) {
        // Incoming ids accumulate across calls and only releaseAllData clears them. A withdrawal
        // that arrives before its announcement is cached is therefore applied on a later call.
        // Matching uses noticeId, not recId.
        if (noticeIdList != null && !noticeIdList.isEmpty()) {
            mNoticeIdList.addAll(noticeIdList);
        }

        if (mNoticeIdList != null && !mNoticeIdList.isEmpty()) {
            int count = 0;
            for (TeacherSchoolAnnouncement ann : mList) {
                if (mNoticeIdList.contains(ann.getNoticeId())) {

                    //更新本地缓存中的"撤回"状态
                    updateAnnWithDrawnByRecId(ann, true);

                    //更新本地缓存中的"已读"状态，这里不逐条减少工作台未读数
                    int result = updateAnnReadByRecId(ann, true, false);
                    if (result > 0) {
                        count++;
                    }
                }
            }

            if (count > 0) {
                FTWorkbenchManager.getInstance().notifyLocalUnReadCountDec(SystemNoticeType.NOTICE, LocalDataOperation.READED, "");
            }
        }

    }

    /**
     * Marks withdrawn but keeps the entry in the list. The database write and the notification
     * happen only for a cached match that was not yet withdrawn.
     */
    public void setAnnWithDrawnNotDeleteByRecId(String recId) {
        Iterator<TeacherSchoolAnnouncement> it = mList.iterator();
        while (it.hasNext()) {
            TeacherSchoolAnnouncement ann = it.next();
            if (ann.getRecId().equals(recId)) {
                if (!ann.getWithdrawn()) {
                    ann.setWithdrawn(true);
                    mAnnService.updateWithDrawn(recId, true);
                    FTWorkbenchManager.getInstance().notifyLocalUnReadCountDec(SystemNoticeType.NOTICE, LocalDataOperation.WITHDRAWN_READED, recId);
                }
            }
        }
    }

    /**
     * 从本地集合中移除该公告并标记为已撤回
     */
    public void setAnnWithDrawnByRecId(String recId) {
        // Removes every cached entry with this recId. The database update and the WITHDRAWN
        // notification that follow run even if nothing matched.
        Iterator<TeacherSchoolAnnouncement> it = mList.iterator();
        while (it.hasNext()) {
            TeacherSchoolAnnouncement ann = it.next();
            if (ann.getRecId().equals(recId)) {
                it.remove();
            }

        }
        mAnnService.updateWithDrawn(recId, true);
        FTWorkbenchManager.getInstance().notifyLocalUnReadCountDec(SystemNoticeType.NOTICE, LocalDataOperation.WITHDRAWN, recId);
    }

    /**
     * 这个公告已读
     *
     * @param recId
     */
    public void setAnnReadByRecId(String recId, boolean updateCount) {
        // Only cached matches are flipped in memory. The decrement, the database write and the
        // notification run regardless, so repeated calls with updateCount true decrement again.
        for (TeacherSchoolAnnouncement ann : mList) {
            if (ann.getRecId().equals(recId)) {
                if (!ann.getRead()) {
                    ann.setRead(true);
                }
            }
        }

        if (updateCount) {
            FTWorkbenchManager.getInstance().unReadDec(SystemNoticeType.NOTICE, Constants.DEGREE_OF_REDUCTION.MINUS_ONE);
        }
        mAnnService.updateRead(recId, true);
        FTWorkbenchManager.getInstance().notifyLocalUnReadCountDec(SystemNoticeType.NOTICE, LocalDataOperation.READED, recId);
    }

    /**
     * 这个公告已参加
     *
     * @param recId
     */
    public void setAnnJoinByRecId(String recId) {
        for (TeacherSchoolAnnouncement ann : mList) {
            if (ann.getRecId().equals(recId)) {
                if (!ann.getJoin()) {
                    ann.setJoin(true);
                }
            }
        }
        mAnnService.updateJoin(recId, true);
        FTWorkbenchManager.getInstance().notifyLocalUnReadCountDec(SystemNoticeType.NOTICE, LocalDataOperation.JOIN, recId);
    }

    /**
     * 这个公告已过期
     *
     * @param recId
     */
    public void setAnnOverDueByRecId(final String recId) {
        // Posted to MTApplication.myHandler, so the list scan and the database update run later on
        // that handler's thread rather than in the caller.
        MTApplication.myHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TeacherSchoolAnnouncement ann : mList) {
                    if (ann.getRecId().equals(recId)) {
                        if (!ann.getOverDue()) {
                            ann.setOverDue(true);
                        }
                    }
                }
                mAnnService.updateOverDue(recId, true);
                FTWorkbenchManager.getInstance().notifyLocalUnReadCountDec(SystemNoticeType.NOTICE, LocalDataOperation.OVERDUED, recId);
            }
        });

    }

    /**
     * 收到撤回通知，标记为已经撤回并已读
     *
     * @param recId
     * @param unReadAnnCount 未读公告条数
     */
    public void withDrawnNoticeFromServerByRecId(String recId, int unReadAnnCount) {
        // An empty recId leaves the global unread count untouched.
        if (TextUtils.isEmpty(recId)) {
            return;
        }
        // 首先更新全局未读数
        FTWorkbenchManager.getInstance().updateUnread(unReadAnnCount, SystemNoticeType.NOTICE, "");

        boolean mFind = false;
        // 然后标志校内公告撤回
        if (!mList.isEmpty()) {
            // An unread match is marked read and withdrawn, with WITHDRAWN_READED. A read but not
            // withdrawn match gets WITHDRAWN. A match already read and withdrawn changes nothing
            // and leaves mFind false.
            for (TeacherSchoolAnnouncement ann : mList) {
                if (ann.getRecId().equals(recId)) {
                    // 标记已经读了
                    if (!ann.getRead()) {
                        ann.setRead(true);
                        if (!ann.getWithdrawn()) {
                            ann.setWithdrawn(true);
                        }
                        mFind = true;
                        FTWorkbenchManager.getInstance()
                            .notifyLocalUnReadCountDec(SystemNoticeType.NOTICE, LocalDataOperation.WITHDRAWN_READED, recId);
                    } else { // 已读公告
                        // 标记已撤回
                        if (!ann.getWithdrawn()) {
                            ann.setWithdrawn(true);
                            mFind = true;
                            FTWorkbenchManager.getInstance()
                                .notifyLocalUnReadCountDec(SystemNoticeType.NOTICE, LocalDataOperation.WITHDRAWN, recId);
                        }
                    }
                }
            }
        } else {
            // With an empty cache, one WITHDRAWN notification is sent here. mFind is set so the
            // fallback below doesn't repeat it.
            mFind = true;
            FTWorkbenchManager.getInstance()
                .notifyLocalUnReadCountDec(SystemNoticeType.NOTICE, LocalDataOperation.WITHDRAWN, recId);
        }

        // Covers a recId with no cached match, or one already read and withdrawn. The workbench
        // still hears one WITHDRAWN.
        if(!mFind) {
            FTWorkbenchManager.getInstance().notifyLocalUnReadCountDec(SystemNoticeType.NOTICE, LocalDataOperation.WITHDRAWN, recId);
        }

        // The database gets withdrawn and read for this recId whether or not it was cached.
        mAnnService.updateWithDrawnAndRead(recId, true, true);
    }

    /**
     * 获取本地校内公告上拉刷新和下拉加载用的参数
     *
     * @param userId
     * @return
     */
    public String[] getHeadAndTailId(String userId) {
        // Reads the database for the given userId, not the field, and returns recIds rather than
        // noticeIds. It always returns a two-element array whose entries stay null when no rows
        // exist or the query throws.
        String[] result = null;
        try {
            result = new String[2];
            List<TeacherSchoolAnnouncement> notices = mAnnService.query(userId);
            if (GeneralUtils.isNotNullOrZeroSize(notices)) {
                result[0] = notices.get(0).getRecId();
                result[1] = notices.get(notices.size() - 1).getRecId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 同步离线数据
     *
     * @param logs 离线数据集合
     */
    public void updateStateByOffline(List<OfflineLog> logs) {
        if (logs != null) {
            for (OfflineLog log : logs) {
                // Each log's getB() is passed as a recId. HASREAD marks read without a per-log
                // decrement, BACK withdraws in place, FINISH marks joined, and any other state is
                // ignored.
                OfflineLogState state = OfflineLogState.getStateByValue(log.getS());
                switch (state) {
                    case HASREAD:
                        setAnnReadByRecId(log.getB(), false);
                        break;
                    case BACK:
                        setAnnWithDrawnNotDeleteByRecId(log.getB());
                        break;
                    case FINISH:
                        setAnnJoinByRecId(log.getB());
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

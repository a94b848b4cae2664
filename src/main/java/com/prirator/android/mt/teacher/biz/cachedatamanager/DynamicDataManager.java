package com.prirator.android.mt.teacher.biz.cachedatamanager;

import com.prirator.android.mt.teacher.db.DBHelper;
import com.prirator.android.mt.teacher.db.ITeacherDynamicService;
import com.prirator.android.mt.teacher.model.dynamic.TeacherDynamicBean;
import com.prirator.android.mt.teacher.util.CacheUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 教师动态数据管理类
 * <p>
 * Keeps the dynamic list shown on the dynamic tab, newest first, and its copy in the
 * TEACHER_DYNAMIC table. The publish time of the first item is the time from which newer items are
 * asked for, the one of the last item the time before which older items are asked for.
 */
public class DynamicDataManager {

    private static DynamicDataManager INSTANCE;

    private String userId = "";

    private List<TeacherDynamicBean> mList = new ArrayList<TeacherDynamicBean>();

    private ITeacherDynamicService mDynamicService;

    /** 未读动态数 */
    private int mDynamicUnreadCount;

    private DynamicDataManager() {
        userId = CacheUtil.getUserId();
        mDynamicService = DBHelper.getDynamicService();
        initLocalDynamicListData();
    }

    public static DynamicDataManager getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new DynamicDataManager();
        }
        return INSTANCE;
    }

    /**
     * 登陆后从数据库加载缓存
     */
    private void initLocalDynamicListData() {
        mList.clear();
        List<TeacherDynamicBean> list = mDynamicService.query(userId);
        if (list != null) {
            mList.addAll(list);
        }
    }

    /**
     * 获取动态集合
     */
    public List<TeacherDynamicBean> getDynamicList() {
        return mList;
    }

    /**
     * 最新一条动态的发布时间，无数据时为0
     */
    public long getDynamicFromTime() {
        return mList.isEmpty() ? 0 : mList.get(0).getPublishTime();
    }

    /**
     * 最早一条动态的发布时间，无数据时为0
     */
    public long getDynamicToTime() {
        return mList.isEmpty() ? 0 : mList.get(mList.size() - 1).getPublishTime();
    }

    public int getDynamicUnreadCount() {
        return mDynamicUnreadCount;
    }

    public void setDynamicUnreadCount(int count) {
        this.mDynamicUnreadCount = count;
    }

    /**
     * 接口数据与缓存之间有断层，替换全部数据
     */
    public void updateLocalDynamicListData(List<TeacherDynamicBean> newList) {
        mList.clear();
        mList.addAll(newList);
        mDynamicService.clear(userId);
        mDynamicService.add(userId, newList);
    }

    /**
     * 较新的动态插入到头部
     */
    public void addToDynamicListHead(List<TeacherDynamicBean> headList) {
        boolean replaced = dropOldDataIfExist(headList);
        mList.addAll(0, headList);
        saveAdded(headList, replaced);
    }

    /**
     * 历史动态追加到尾部
     */
    public void addToDynamicListTail(List<TeacherDynamicBean> tailList) {
        boolean replaced = dropOldDataIfExist(tailList);
        mList.addAll(tailList);
        saveAdded(tailList, replaced);
    }

    /**
     * 表中动态id不唯一：有旧数据被替换时整表重写，否则只写入新数据
     */
    private void saveAdded(List<TeacherDynamicBean> added, boolean replaced) {
        if (replaced) {
            mDynamicService.clear(userId);
            mDynamicService.add(userId, mList);
        } else {
            mDynamicService.add(userId, added);
        }
    }

    /**
     * 移除集合中与新数据id相同的旧数据
     *
     * @return 是否移除了旧数据
     */
    private boolean dropOldDataIfExist(List<TeacherDynamicBean> list) {
        List<String> ids = new ArrayList<String>();
        for (TeacherDynamicBean bean : list) {
            ids.add(bean.getDynamicId());
        }
        boolean dropped = false;
        Iterator<TeacherDynamicBean> it = mList.iterator();
        while (it.hasNext()) {
            if (ids.contains(it.next().getDynamicId())) {
                it.remove();
                dropped = true;
            }
        }
        return dropped;
    }

    /**
     * 清空缓存数据（数据库已被清理）
     */
    public void clearLocalCache() {
        mList.clear();
    }

    /**
     * 释放数据
     */
    public void releaseAllData() {
        mList.clear();
        mDynamicUnreadCount = 0;
        userId = "";
        INSTANCE = null;
    }
}

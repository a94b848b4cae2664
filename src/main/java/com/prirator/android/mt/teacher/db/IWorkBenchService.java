package com.prirator.android.mt.teacher.db;

import com.prirator.android.mt.teacher.db.gen.Workbench;

import java.util.List;

/**
 * <p>Description: workbench数据库操作接口 </p>
 */
public interface IWorkBenchService {

    /**
     * <p>向数据库插入所有workbench</p>
     * 
     * @param userId 账户ID
     * @param workbench 待插入内容
     */
    void insertAllWorkbench(String userId, List<Workbench> workbench);

    /**
     * <p>查询数据库所有workbench </p>
     * 
     * @return List<Workbench> workbench信息集合
     */
    List<Workbench> queryAllWorkbenchItem(String userId);

    /**
     * <p>清除所有workbench信息</p>
     */
    void deleteAllWorkbench(String userId);

    /**
     * <p>更新workbench</p>
     *
     * @param userId 账户ID
     * @param itemId workbenchItemId
     * @param updateCount 未读消息数量
     */
    void updateUnreadCount(String userId, String itemId, int updateCount);
}

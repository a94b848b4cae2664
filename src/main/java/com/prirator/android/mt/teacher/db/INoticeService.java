package com.prirator.android.mt.teacher.db;

import com.prirator.android.mt.teacher.db.gen.TeacherNotice;

import java.util.List;

/**
 * <p>Description: 通知数据库操作接口 </p>
 */
public interface INoticeService {

    /**
     * <p>添加通知信息到DB</p>
     * 
     * @param notice 通知内容实体
     */
    void add(TeacherNotice notice);

    /**
     * <p>根据通知ID查找通知内容</p>
     * 
     * @param id 通知ID
     * @return 通知内容实体
     */
    TeacherNotice search(String id);

    /**
     * <p>查找所有通知信息</p>
     * 
     * @param page 页码号
     * @param courseId 课程id
     * @param startTime 开始时间
     * @param searchKey 搜索关键字
     * @return List<TeacherNotice> 通知信息集合
     */
    List<TeacherNotice> search(String useId, Long startTime, String courseId, Long endTime, String searchKey, int page, Boolean isRead, Boolean isDeleted);

    /**
     * 获取没有被装饰过的所有数据
     *
     * @return
     */
    List<TeacherNotice> rawSearch(String userId, Long startTime, Long endTime, int page, Boolean isRead, Boolean isDeleted);


    /**
     * <p>更新通知状态</p>
     * 
     * @param id 通知ID
     * @param isRead 通知已读状态
     * @param isDeleted 通知已删除状态
     */
    boolean update(String id, Boolean isRead, Boolean isDeleted);

    /**
     * <p>删除通知信息</p>
     * 
     * @param id 通知ID
     */
    Boolean remove(String id);

    /**
     * <p>清除该账号下的所有通知信息</p>
     * 
     * @param userId 关键内容，即通知所在账户ID
     */
    void clear(String userId);

    /**
     * <p>清除数据库所有通知信息</p>
     */
    void clean();

}

package com.prirator.android.mt.teacher.db;

import com.prirator.android.mt.teacher.db.gen.TeacherHomework;

import java.util.List;

/**
 * <p>Description: 作业数据库操作接口 </p>
 */
public interface IHomeworkService {

    /**
     * <p>添加作业信息到DB</p>
     * 
     * @param homework 作业信息实体
     */
    void add(TeacherHomework homework);

    /**
     * <p>根据作业ID查找作业内容</p>
     * 
     * @param id 作业ID
     * @return 作业信息实体
     */
    TeacherHomework search(String id);

    /**
     * <p>查找所有作业信息</p>
     *
     * @param courseId 课程id
     * @param startTime 开始时间
     * @param keyWord 查询关键字
     * @return List<TeacherHomework> 作业信息集合
     */
    List<TeacherHomework> search(String userId, Long startTime, String courseId, Long endTime, String keyWord, int status, Boolean isRead, Boolean isSubmitted);

    /**
     * 获取没有被装饰过的所有数据
     *
     * @return
     */
    List<TeacherHomework> rawSearch(String userId, Long startTime, Long endTime, int status, Boolean isRead, Boolean isSubmitted);

    /**
     * <p>更新作业信息状态</p>
     * 
     * @param id 作业ID
     * @param isRead 作业已读状态
     */
    boolean update(String id, Boolean isRead);

    /**
     * <p>删除作业信息</p>
     * 
     * @param id 作业ID
     */
    Boolean remove(String id);

    /**
     * <p>清除该账号下的所有作业信息</p>
     * 
     * @param userId 关键内容，即账户ID
     */
    void clear(String userId);

    /**
     * <p>清除数据库所有作业信息</p>
     */
    void clean();

}

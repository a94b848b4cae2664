package com.prirator.android.mt.teacher.db;

import com.prirator.android.mt.teacher.db.gen.TeacherSchoolAnnouncement;

import java.util.List;

/**
 * <p>Description: 校公告数据库操作接口 </p>
 */
public interface ISchoolAnnounceService {

    /**
     * <p>添加校公告信息到DB</p>
     * 
     * @param announcement 校公告内容实体
     */
    void add(String userId, TeacherSchoolAnnouncement announcement);

    /**
     * <p>添加所有校公告信息到DB</p>
     * 
     * @param schoolAnnouncements 校公告内容实体集合
     */
    void add(String userId, List<TeacherSchoolAnnouncement> schoolAnnouncements);

    /**
     * <p>根据校公告ID查找校公告内容</p>
     * 
     * @param id 校公告ID
     * @return 校公告内容实体
     */
    TeacherSchoolAnnouncement search(String id);

    /**
     * <p>查找所有校公告信息</p>
     * 
     * @return List<TeacherSchoolAnnouncement> 校公告信息集合
     */
    List<TeacherSchoolAnnouncement> query(String startTime);

    /**
     * <p>更新校公告状态</p>
     * 
     * @param id 校公告ID
     * @param isRead 校公告已读状态
     * @param isJoined 校公告已加入状态
     */
    boolean update(String id, Boolean isRead, Boolean isJoined);

    /**
     * <p>更新校公告是否过期字段</p>
     * @param id
     * @param isOverDue 校公告过期字段
     *
     */
    boolean updateOverDue (String id, Boolean isOverDue);

    /**
     *
     * @param id
     * @param isRead 校公告已读字段
     * @return
     */
    boolean updateRead (String id, Boolean isRead);

    /**
     *
     * @param id
     * @param isJoined 校公告已加入字段
     * @return
     */
    boolean updateJoin (String id, Boolean isJoined);

    /**
     *
     * @param id
     * @param isWithDrawn 公告撤回字段
     * @return
     */
    boolean updateWithDrawn (String id, Boolean isWithDrawn);

    /**
     * <p>更新校公告撤回及已读状态</p>
     *
     * @param id 校公告ID
     *
     */
    boolean updateWithDrawnAndRead (String id, Boolean isWithDrawn, Boolean isRead);

    /**
     * <p>删除校公告信息</p>
     * 
     * @param id 校公告ID
     */
    Boolean remove(String id);


    /**
     * <p>清除该账号下的所有校公告信息</p>
     * 
     * @param userId 关键内容，即校公告所在账户ID
     */
    void clear(String userId);

    /**
     * <p>清除数据库所有校公告信息</p>
     */
    void clean();

}

package com.prirator.android.mt.teacher.db;

import com.prirator.android.mt.teacher.model.dynamic.TeacherDynamicBean;

import java.util.List;

/**
 * <p>Description: 教师动态数据库操作接口 </p>
 */
public interface ITeacherDynamicService {

    /**
     * <p>添加教师动态信息到DB</p>
     * 
     * @param dynamic 教师动态实体
     */
    void add(String userId, TeacherDynamicBean dynamic);

    /**
     * <p>添加所有教师动态信息到DB</p>
     * 
     * @param dynamics 教师动态实体集合
     */
    void add(String userId, List<TeacherDynamicBean> dynamics);

    /**
     * <p>根据教师动态ID查找教师动态内容</p>
     * 
     * @param id 教师动态ID
     * @return 教师动态内容实体
     */
    TeacherDynamicBean search(String id);

    /**
     * <p>查找所有教师动态信息</p>
     * 
     * @return List<TeacherDynamicBean> 教师动态信息集合
     */
    List<TeacherDynamicBean> query(String startTime);

    /**
     * <p>删除教师动态信息</p>
     * 
     * @param id 教师动态ID
     */
    Boolean remove(String id);


    /**
     * <p>清除该账号下的所有教师动态信息</p>
     * 
     * @param userId 关键内容，即账户ID
     */
    void clear(String userId);

    /**
     * <p>清除数据库所有教师动态信息</p>
     */
    void clean();

}

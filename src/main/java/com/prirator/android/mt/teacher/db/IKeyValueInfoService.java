package com.prirator.android.mt.teacher.db;

/**
 * <p>Description: 格式为KeyValue的数据库操作接口</p>
 */
public interface IKeyValueInfoService {

    /**
     * <p>保存KEY对应的VALUE</p>
     * 
     * @param userName 关键内容
     */
    void put(String userName, String key, String value);

    /**
     * <p>根据KEY获取VALUE</p>
     * 
     * @param userId 关键内容
     */
    String get(String userId, String key);

    /**
     * <p>删除</p>
     * 
     * @param userId 关键内容
     */
    void clear(String userId);

    /**
     * <p>清表</p>
     * <p>数据库所有</p>
     */
    void clean();

}

package com.prirator.android.mt.teacher.model;

/**
 * 缓存实体对象接口
 */
public interface CacheModel {

}

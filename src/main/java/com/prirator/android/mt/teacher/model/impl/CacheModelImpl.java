/*
 * Empty serializable implementation of CacheModel, with only a no-argument constructor and no
 * state.
 */
package com.prirator.android.mt.teacher.model.impl;

import com.prirator.android.mt.teacher.model.CacheModel;

import java.io.Serializable;

/**
 * 缓存实体对象的默认实现。CacheModel 不声明任何成员，MTApplication.getCacheModel 在没有
 * 设置缓存对象时返回它。
 */
public class CacheModelImpl implements CacheModel, Serializable {

    public CacheModelImpl() {
    }
}

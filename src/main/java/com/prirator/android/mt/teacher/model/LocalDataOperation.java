package com.prirator.android.mt.teacher.model;

/**
 * Says what kind of change to make to a locally stored item.
 */
public enum LocalDataOperation {
    READED, //阅读
    WITHDRAWN, //撤回
    JOIN, // 参加
    OVERDUED, //超时
    WITHDRAWN_READED, // 撤回且已读
    NEW_NOTICE,//新增通知
}

/*
 * Seven constants with no data; ordinals run from LOADING at 0 to FAIL at 6.
 */
package com.prirator.android.mt.teacher.model;

/**
 * Description：
 *  NULL 为界面基本资料还没加载时
 *
 */

public enum ForegroundType {
    LOADING,
    NETERROR,
    NOPERMISSION,
    EMPTY,
    NULL,
    RESET,
    FAIL
}

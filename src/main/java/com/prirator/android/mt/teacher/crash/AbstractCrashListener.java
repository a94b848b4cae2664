package com.prirator.android.mt.teacher.crash;

import com.prirator.android.components.mt.sdk.support.crash.CrashListener;

/**
 * 异常监听抽象类
 */
public abstract class AbstractCrashListener implements CrashListener {

}

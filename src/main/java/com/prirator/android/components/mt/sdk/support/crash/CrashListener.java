/*
 * Receives each crash as its recorded dump together with the original throwable.
 */
package com.prirator.android.components.mt.sdk.support.crash;

/**
 * 崩溃监听
 */
public interface CrashListener {

    void onCrash(CrashDump dump, Throwable cause);
}

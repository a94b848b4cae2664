/*
 * Logs each reported crash through SLF4J as one error entry: the dump is serialized to JSON inside
 * the formatted message, and the throwable is attached. One shared instance is handed out by
 * getInstance.
 */
package com.prirator.android.mt.teacher.crash;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.support.crash.CrashDump;
import com.prirator.android.components.mt.sdk.util.LogFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异常记录监听器
 */
public class CrashLoggerListener extends AbstractCrashListener {
    private static Logger logger = LoggerFactory.getLogger(CrashLoggerListener.class);

    private static final CrashLoggerListener INSTANCE = new CrashLoggerListener();
    
    public static CrashLoggerListener getInstance() {
        return INSTANCE;
    }
    
    @Override
    public void onCrash(CrashDump dump, Throwable cause) {
        // The throwable is passed as the logger's last argument so its stack trace is written with
        // the JSON.
        logger.error(LogFormat.format(LogFormat.LogModule.SYSTEM, LogFormat.Operation.CRASH, JSONObject.toJSONString(dump)), cause);
    }

}

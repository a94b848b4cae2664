/*
 * Sends each info or debug message to both logcat and slf4j under the same tag. Logcat always
 * receives it; slf4j receives it only when that level is enabled.
 */
package com.prirator.android.mt.teacher.util;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按类或标签创建的简单日志：同时写入 logcat 与 slf4j（logback 日志文件）。
 */
public class L {

    private final String tag;
    private final Logger logger;

    public L(Class<?> clazz) {
        // The tag is the class's simple name, so classes with the same simple name share a tag and
        // a logger.
        this(clazz.getSimpleName());
    }

    public L(String tag) {
        this.tag = tag;
        this.logger = LoggerFactory.getLogger(tag);
    }

    public void i(String msg) {
        Log.i(tag, msg);
        if (logger.isInfoEnabled()) {
            logger.info(msg);
        }
    }

    public void d(String msg) {
        Log.d(tag, msg);
        if (logger.isDebugEnabled()) {
            logger.debug(msg);
        }
    }
}

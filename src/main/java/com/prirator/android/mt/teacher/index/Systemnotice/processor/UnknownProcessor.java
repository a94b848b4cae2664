/*
 * Fallback for notice types with no dedicated handler; it ignores the payload and at most logs a
 * warning.
 */
package com.prirator.android.mt.teacher.index.Systemnotice.processor;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 未知类型
 *
 */
public class UnknownProcessor extends AbstractSystemNotifyProcessor {

    private Logger logger = LoggerFactory.getLogger(UnknownProcessor.class);

    @Override
    public void processMeta(Context context, String meta) {
        // The warning is written only when debug level is enabled, so at coarser levels an unknown
        // type passes silently.
        if(logger.isDebugEnabled()) {
            logger.warn("unknown noticeType.");
        }
    }
}

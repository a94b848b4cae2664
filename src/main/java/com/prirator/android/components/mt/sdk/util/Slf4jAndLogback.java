/*
 * Replaces the whole logback setup with two appenders on the root logger. One writes to logcat
 * with only the thread and message. The other writes to dir/name.log, rolls it over daily into
 * dated files and keeps at most days of them. A null or empty format falls back to DEFAULT_FORMAT,
 * and a null or empty name falls back to "mt".
 */
package com.prirator.android.components.mt.sdk.util;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

/**
 * slf4j 日志落到 logback-android：logcat 与按天滚动的日志文件（保留 days 天）。
 */
public final class Slf4jAndLogback {

    private static final String DEFAULT_FORMAT = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";

    private Slf4jAndLogback() {
    }

    public static void initLogFramework(String dir, String name, Level level, int days, String format) {
        // The cast works only when logback-android is the slf4j binding; otherwise it throws
        // ClassCastException.
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset drops the appenders and levels from any earlier setup, so calling this again does
        // not duplicate output.
        context.reset();
        String pattern = format == null || format.length() == 0 ? DEFAULT_FORMAT : format;

        PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
        logcatEncoder.setContext(context);
        logcatEncoder.setPattern("[%thread] %msg%n");
        logcatEncoder.start();
        LogcatAppender logcat = new LogcatAppender();
        logcat.setContext(context);
        logcat.setEncoder(logcatEncoder);
        logcat.start();

        String fileName = name == null || name.length() == 0 ? "mt" : name;
        RollingFileAppender<ILoggingEvent> file = new RollingFileAppender<ILoggingEvent>();
        file.setContext(context);
        file.setFile(new File(dir, fileName + ".log").getAbsolutePath());
        TimeBasedRollingPolicy<ILoggingEvent> policy = new TimeBasedRollingPolicy<ILoggingEvent>();
        policy.setContext(context);
        // setParent links the policy to the appender whose active file it rolls, and it has to
        // come before policy.start.
        policy.setParent(file);
        policy.setFileNamePattern(new File(dir, fileName + ".%d{yyyy-MM-dd}.log").getAbsolutePath());
        policy.setMaxHistory(days);
        policy.start();
        file.setRollingPolicy(policy);
        PatternLayoutEncoder fileEncoder = new PatternLayoutEncoder();
        fileEncoder.setContext(context);
        fileEncoder.setPattern(pattern);
        fileEncoder.start();
        file.setEncoder(fileEncoder);
        file.start();

        ch.qos.logback.classic.Logger root = context.getLogger(Logger.ROOT_LOGGER_NAME);
        // Loggers without their own level inherit this one.
        root.setLevel(level);
        root.addAppender(logcat);
        root.addAppender(file);
    }
}

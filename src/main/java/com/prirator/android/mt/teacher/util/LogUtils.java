/*
 * Static wrapper over one SLF4J Logger held in a shared public field. The one-argument methods
 * reuse that field, creating a logger named "default:" on first use. Each TAG overload replaces
 * the field with LoggerFactory.getLogger(TAG), so afterwards the one-argument methods log under
 * the last TAG used. setLogger, SETCLASS and SETNAME also replace it, and createParam turns extra
 * objects into JSON lines for the Throwable overloads.
 */
package com.prirator.android.mt.teacher.util;

import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {

    public static Logger logger;

    public static void setLogger(Logger newlLogger) {
        logger = newlLogger;
    }

    public static void LOGI(String msg) {
        // The lazy creation means the one-argument methods need no setup call first.
        if (logger == null)
            initLogger();
        if (logger.isInfoEnabled()) {
            logger.info(msg);
        }
    }

    public static void LOGD(String msg) {
        if (logger == null)
            initLogger();
        if (logger.isDebugEnabled()) {
            logger.info(msg);
        }
    }

    public static void LOGE(String msg) {
        if (logger == null)
            initLogger();
        if (logger.isErrorEnabled()) {
            logger.error(msg);
        }
    }

    public static void LOGW(String msg) {
        if (logger == null)
            initLogger();
        if (logger.isWarnEnabled()) {
            logger.warn(msg);
        }
    }



    public static void LOGI(String TAG,String msg) {
        logger = LoggerFactory.getLogger(TAG);
        if (logger.isInfoEnabled()) {
            logger.info(msg);
        }
    }

    public static void LOGD(String TAG,String msg) {
        logger = LoggerFactory.getLogger(TAG);
        if (logger.isDebugEnabled()) {
            logger.info(msg);
        }
    }

    public static void LOGE(String TAG,String msg) {
        logger = LoggerFactory.getLogger(TAG);
        if (logger.isErrorEnabled()) {
            logger.error(msg);
        }
    }

    public static void LOGE(String TAG,String msg,Throwable e) {
        logger = LoggerFactory.getLogger(TAG);
        if (logger.isErrorEnabled()) {
            logger.error(msg,e);
        }
    }

    /**
     * The message is built from elements by createParam, and the Throwable is passed as the cause.
     */
    public static void LOGE(String TAG,Throwable exceptionBuilder,Object... elements) {
        logger = LoggerFactory.getLogger(TAG);
        if (logger.isErrorEnabled()) {
            logger.error(createParam(elements),exceptionBuilder);
        }
    }

    public static void LOGW(String TAG,String msg) {
        logger = LoggerFactory.getLogger(TAG);
        if (logger.isWarnEnabled()) {
            logger.warn(msg);
        }
    }

    public static void LOGW(String TAG,Throwable exceptionBuilder,Object... elements) {
        logger = LoggerFactory.getLogger(TAG);
        if (logger.isErrorEnabled()) {
            logger.error(createParam(elements),exceptionBuilder);
        }
    }

    public static void SETCLASS(Class className){
        logger= LoggerFactory.getLogger(className);
    }

    public static void SETNAME(String name){
        logger=LoggerFactory.getLogger(name);
    }


    private static void initLogger() {
        logger =LoggerFactory.getLogger("default:");
    }

    /**
     * Example: createParam("a", null, 5) yields "\n\"a\"\n\n5". Each element gets a leading
     * newline, a null element adds nothing after it, and a null array returns "".
     */
    public static String createParam(Object... elements)  {
        StringBuilder stringBuilder = new StringBuilder();
        String result="";
        if (elements != null) {
            for (Object element : elements) {
                stringBuilder.append("\n");
                if (element != null) {
                    String param = JSONObject.toJSONString(element);
                    stringBuilder.append(param);
                }
            }
            result= stringBuilder.toString();
        }
        return result;
    }
}

/*
 * Converts between JSON text and Java objects through fastjson, turning null, empty or
 * whitespace-only input and any parse or serialize error into a null result, or an empty string
 * for toJson, after logging a warning.
 */
package com.prirator.android.mt.teacher.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class JSONHelper
{

    public static <T> T parseObject(String content, Class<T> cls)
    {
        try
        {
            // StringUtils.trim returns null for null and isEmpty treats null as empty, so null, ""
            // and "   " all return null without parsing.
            if (StringUtils.isEmpty(StringUtils.trim(content)))
            {
                return null;
            }
            else
            {
                return JSONObject.parseObject(content.trim(), cls);
            }
        }
        catch (Exception e)
        {
            LogUtils.LOGW("JsonHelper数据转换出错", "exception:" + e.getMessage());
            return null;
        }
    }

    public static <T> List<T> parseArray(String content, Class<T> cls)
    {
        try
        {
            if (StringUtils.isEmpty(StringUtils.trim(content)))
            {
                return null;
            }
            else
            {
                return JSONArray.parseArray(content.trim(), cls);
            }
        }
        catch (Exception e)
        {
            LogUtils.LOGW("JsonHelper数据转换出错", "exception:" + e.getMessage());
            return null;
        }
    }

    public static JSONObject parseObject(String content)
    {
        try
        {
            if (StringUtils.isEmpty(StringUtils.trim(content)))
            {
                return null;
            }
            else
            {
                // Unlike the typed overloads, the untrimmed content is passed to the parser.
                return JSONObject.parseObject(content);
            }
        }
        catch (Exception e)
        {
            LogUtils.LOGW("JsonHelper数据转换出错", "exception:" + e.getMessage());
            return null;
        }
    }

    public static <T> String toJson(T t)
    {
        String content = "";
        try
        {
            content = JSONObject.toJSONString(t);
        }
        catch (Exception e)
        {
            LogUtils.LOGW("JsonHelper数据转换出错", "exception:" + e.getMessage());
        }
        // Stays "" when serialization throws, so callers cannot tell a failure from empty output.
        return content;
    }
}

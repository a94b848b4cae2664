/*
 * Builds and reads the Bundle that describes a log transfer request. fetchUserLog and
 * uploadUserLog check their arguments and store them under the key names held in the static
 * fields. toString renders those keys for logging, and bundleToKeyValue turns every known key
 * except url into KeyValue parameters. isValidKey and isValidParams are the filters behind those
 * two views; they differ only in whether url passes.
 */
package com.prirator.android.mt.teacher.log;

import android.os.Bundle;

import com.prirator.android.components.mt.sdk.KeyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * log上传传入bundle规格
 * <p>url,logId,version</p>
 * <p>url,userName,domain,version,equipment,desc</p>
 */
public final class LogUploadBundleFormat {

    /**
     * These key names are used both to write bundles and to filter them in isValidKey and
     * isValidParams, so a renamed key must stay in both filters.
     */
    public static String url = "url";

    public static String version = "version";

    public static String logId = "logId";

    // 以下参数为上传用户日志使用
    public static String userName = "userName";

    public static String domain = "domain";

    public static String equipment = "equipment";

    public static String desc = "desc";

    /**
     * 生成获取用户日志bundle
     * @param url domain +/api/xxx/yyy
     * @param logId require
     * @return
     */
    public static Bundle fetchUserLog(String url, String logId, String version) {
        // StringUtils.isEmpty is true for both null and "", so any missing or blank argument
        // aborts with a RuntimeException instead of producing a partial bundle.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(logId) || StringUtils.isEmpty(version)) {
            throw new RuntimeException("parameter is null");
        }
        Bundle bundle = new Bundle();
        bundle.putString(LogUploadBundleFormat.url, url);
        bundle.putString(LogUploadBundleFormat.logId, logId);
        bundle.putString(LogUploadBundleFormat.version, version);
        return bundle;
    }

    /**
     * 生成上传用户日志bundle
     * @param url domain +/api/xxx/yyy
     * @param userName require
     * @param domain require
     * @param version require
     * @param equipment require
     * @param desc require
     * @return
     */
    public static Bundle uploadUserLog(String url, String userName, String domain,
                                       String version, String equipment, String desc) {
        // Same all-or-nothing check over all six arguments; a blank desc, for example, throws even
        // when the other five are set.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(userName) || StringUtils.isEmpty(domain)
                || StringUtils.isEmpty(version) || StringUtils.isEmpty(equipment)
                || StringUtils.isEmpty(desc)) {
            throw new RuntimeException("parameter is null");
        }
        Bundle bundle = new Bundle();
        bundle.putString(LogUploadBundleFormat.url, url);
        bundle.putString(LogUploadBundleFormat.userName, userName);
        bundle.putString(LogUploadBundleFormat.domain, domain);
        bundle.putString(LogUploadBundleFormat.version, version);
        bundle.putString(LogUploadBundleFormat.equipment, equipment);
        bundle.putString(LogUploadBundleFormat.desc, desc);
        return bundle;
    }

    /**
     * Renders only keys accepted by isValidKey, in the bundle's keySet iteration order, as
     * key:value pairs; a null bundle yields the text "null". Each accepted value must be a String,
     * otherwise the cast throws ClassCastException.
     */
    public static String toString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        } else {
            StringBuilder str = new StringBuilder();
            str.append("{");
            Set<String> set = bundle.keySet();
            for (String key : set) {
                if (isValidKey(key)) {
                    String value = (String) bundle.get(key);
                    str.append(key).append(":").append(value).append(",");
                }
            }
            str.append("}");
            // delete last ,
            if (str.charAt(str.lastIndexOf("}") - 1) == ',') {
                str.deleteCharAt(str.lastIndexOf("}") - 1);
            }
            return str.toString();
        }
    }

    /**
     * 将bundle转换为keyValue对象
     * @param bundle
     * @return
     */
    public static List<KeyValue> bundleToKeyValue(Bundle bundle) {
        // url is dropped by isValidParams because it is the request target rather than a
        // parameter. Returns null, not an empty list, when no key passes, so callers must handle
        // null; a null bundle throws NullPointerException at keySet.
        List<KeyValue> list = new ArrayList<KeyValue>();
        Set<String> set = bundle.keySet();
        for (String key : set) {
            if (isValidParams(key)) {
                String value = (String) bundle.get(key);
                list.add(new KeyValue(key, value));
            }
        }
        if (list.size() == 0) {
            list = null;
        }
        return list;
    }

    /**
     * 过滤掉url，只保留传入到后台的参数
     * @param key
     * @return
     */
    private static boolean isValidParams(String key) {
        // Accepts the six parameter keys only; url is the one key that isValidKey accepts and this
        // rejects.
        return key.equals(logId) || key.equals(userName) || key.equals(version)
                || key.equals(domain) || key.equals(equipment) || key.equals(desc);
    }

    /**
     * 验证key是否合法
     * @param key
     * @return
     */
    private static boolean isValidKey(String key) {
        return key.equals(logId) || key.equals(userName) || key.equals(version)
                || key.equals(domain) || key.equals(equipment) || key.equals(desc)
                || key.equals(url);
    }

}

/*
 * Holds the current permission set as one shared instance, built from a JSON object whose values
 * are either nested objects or plain values such as Booleans. setPermissionString parses the JSON
 * into the permission map under lock and keeps the raw string, so passing the same string again
 * skips parsing. The auth methods read entries through hasPermission, getDataAuthority or
 * getPermissionBoolean. A nested entry grants a permission when it has a "true" key, and its value
 * under that key can name a DataAuthority. Until a JSON string is set, every check returns false
 * or null.
 */
package com.prirator.android.mt.teacher.util;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTPermissionUtil {
    private static FTPermissionUtil INSTANCE = null;

    private final Logger logger = LoggerFactory.getLogger(FTPermissionUtil.class.getSimpleName());

    /**
     * Maps each top-level JSON key either to a Map parsed from a nested object or to the raw
     * value. It is null before any JSON is set and after null is passed.
     */
    private Map<String, Object> permission = null;
    /**
     * The raw JSON behind permission, compared in setPermissionString to skip re-parsing an
     * identical string.
     */
    private String lastPermissionJson = null;
    /**
     * Guards permission and lastPermissionJson in setPermissionString, getLastPermissionJson and
     * the three lookup methods.
     */
    private final Object lock = new Object();

    /**@{ 各种权限标识 **/
    public static final String PERMISSION_postSendInform = "postSendInform";// 家校通知
    public static final String PERMISSION_postSendHomeWork = "postSendHomeWork";// 布置作业
    private static final String PERMISSION_getInsideLetter = "getInsideLetter";// 内部邮箱
    private static final String PERMISSION_expressApp = "expressApp";// 快递管理
    public static final String PERMISSION_isHeadmaster = "isHeadmaster"; // 审批
    private static final String PERMISSION_putAttendance = "putAttendance"; // 考勤
    public static final String PERMISSION_isSecuritySchool = "isSecuritySchool";
    public static final String PERMISSION_electronCenten = "electronCenten";
    public static final String PERMISSION_electronMsg = "hasElectronMessage";
    // 来访管理
    public static final String PERMISSION_getVisitingManagement = "getVisitingManagement";

    /**@} **/

    public static FTPermissionUtil getInstance() {
        if(INSTANCE == null) {
            synchronized(FTPermissionUtil.class) {
                if(INSTANCE == null) {
                    INSTANCE = new FTPermissionUtil();
                }
            }
        }
        return INSTANCE;
    }

    public enum DataAuthority {
        OWNBYEDU, // 教育机构
        OWNBYSCHOOL, // 本校
        OWNBYGRADE, // 本年级
        OWNBYCLASS, // 本班
        OWNBYPERSONAL // 个人
    }

    /**
     *  获取当前权限json串
     * @return
     */
    public String getLastPermissionJson() {
        synchronized(lock) {
            return lastPermissionJson;
        }
    }

    /**
     * 更新当前权限
     *
     * @param json
     */
    public void setPermissionString(@Nullable String json) {
        // The old map is dropped first, unless the same json is passed again and the map stays.
        synchronized(lock) {
            if(permission != null && (json == null || !json.equals(lastPermissionJson))) {
                permission.clear();
                permission = null;
            }
            if(json != null) {

                // With unchanged json no new map is built; the map kept above still holds it.
                if(!json.equals(lastPermissionJson)) {
                    // Nested objects come back as JSONObject values; each one is serialized and
                    // parsed again into a plain map below.
                    Map<String, JSONObject> tempMap =
                            JSON.parseObject(json, new HashMap<String, JSONObject>().getClass());
                    permission = new HashMap<String, Object>();
                    for(String key : tempMap.keySet()) {
                        try {
                            // A value that is not a JSONObject, such as a Boolean, fails this
                            // assignment with ClassCastException. The catch then stores the value
                            // unchanged, which is the form getPermissionBoolean reads.
                            JSONObject object = tempMap.get(key);
                            if(object != null) {
                                String jsonString = object.toJSONString();
                                Map<String, String> map =
                                        JSON.parseObject(jsonString,
                                                new HashMap<String, String>().getClass());
                                if(map != null && map.size() >= 0) {
                                    permission.put(key, map);
                                }
                            }
                        } catch (ClassCastException e) {
                            Object object = tempMap.get(key);
                            if(object != null) {
                                permission.put(key, object);
                            }
                        }
                    }
                    if(logger.isInfoEnabled())
                        logger.info("Update Permission success::" + json);
                    // Set only after the loop completes, so an exception during parsing leaves the
                    // old string, and the same JSON is parsed again on the next call.
                    lastPermissionJson = json;
                }
            } else {
                // Null input clears both the map and the stored string, so every later check
                // returns false or null.
                lastPermissionJson = null;
                if(logger.isDebugEnabled())
                    logger.info("clear permission.");
            }
        }
    }

    /**
     * 是否拥有某权限
     *
     * @param key
     * @return
     */
    private boolean hasPermission(String key) {
        synchronized(lock) {
            if(permission != null) {
                Object obj = permission.get(key);
                if(obj != null && obj instanceof Map) {
                    Map<String, String> map = (HashMap) obj;
                    // Grants on the presence of a "true" key alone; its value is not checked here.
                    // Example: {"postSendInform":{"true":"OWNBYSCHOOL"}} gives true, while
                    // {"postSendInform":true} gives false because that entry is a Boolean, not a
                    // Map.
                    return map.containsKey("true");
                }
            }
            return false;
        }
    }

    /**
     * 取得某权限值
     *
     * @param key
     * @return
     */
    public DataAuthority getDataAuthority(String key) {
        DataAuthority authority = null;
        synchronized(lock) {
            if(permission != null) {
                Object obj = permission.get(key);
                if(obj != null && obj instanceof Map) {
                      Map<String,String> map = (HashMap)obj;
                      String result = map.get("true");
                    if(result != null) {
                        try {
                            // valueOf needs an exact constant name: "OWNBYCLASS" gives OWNBYCLASS,
                            // while "ownbyclass" throws, the exception is swallowed and null is
                            // returned.
                            authority = DataAuthority.valueOf(result);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return authority;
        }
    }

    /**
     * A missing key, a nested map or any non-Boolean value gives false.
     */
    private boolean getPermissionBoolean(String key) {
        synchronized(lock) {
            if(permission != null) {
                Object obj = permission.get(key);
                if(obj != null && obj instanceof Boolean) {
                    return (Boolean)obj;
                }
            }
            return false;
        }
    }

    /**
     * 获取当前权限Map对象
     * @return
     */
    public Map<String, Object> getPermission() {
        // Returns the live map itself, or null, while locking on this instance rather than on
        // lock.
        synchronized(this) {
            return permission;
        }
    }

    /**
     * 家校通知
     *
     * @return
     */
    public boolean authSendNotice() {
        return hasPermission(PERMISSION_postSendInform);
    }

    /**
     * 布置作业
     *
     * @return
     */
    public boolean authSendHomework() {
        return hasPermission(PERMISSION_postSendHomeWork);
    }

    /**
     * 内部邮箱
     *
     * @return
     */
    public boolean authInternalMail() {
        return hasPermission(PERMISSION_getInsideLetter);
    }

    /**
     * 来访管理
     *
     * @return
     */
    public boolean authVisitorManagement() {
        return hasPermission(PERMISSION_getVisitingManagement) && getPermissionBoolean(PERMISSION_isSecuritySchool);
    }

    /**
     * 我的审批
     *
     * @return
     */
    public boolean authApprovalSystem() {
        // Both keys are read here as Boolean flags, not as maps with a "true" key.
        return getPermissionBoolean(PERMISSION_isHeadmaster) && getPermissionBoolean(PERMISSION_isSecuritySchool);
    }

    /**
     * 考勤
     *
     * @return
     */
    public boolean authAttendanceManagement() {
        return hasPermission(PERMISSION_putAttendance) && getPermissionBoolean(PERMISSION_isSecuritySchool);
    }


    /**
     * 家校通讯录
     * @return
     */
    public boolean authSchoolNoticePermission() {
        // True only when postSendInform is granted and its "true" value is exactly OWNBYSCHOOL;
        // another scope such as OWNBYCLASS gives false.
        return hasPermission(PERMISSION_postSendInform) && getDataAuthority(PERMISSION_postSendInform) == DataAuthority.OWNBYSCHOOL;
    }

    /**
     * 是否具有二维码功能权限
     * @return
     */
    public boolean authQRScanner() {
        return getPermissionBoolean(PERMISSION_electronCenten);
    }


    /**
     * 电子留言
     * @return
     */
    public boolean authElectronMsgManagement() {
        return getPermissionBoolean(PERMISSION_electronMsg);
    }

    /**
     * 快递管理
     * @return
     */
    public boolean authExpressManagement() {
        return getPermissionBoolean(PERMISSION_expressApp);
    }


}

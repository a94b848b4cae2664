/*
 * Answers two permission questions from one shared static SecurityPermission that other code
 * assigns. While it is null, both checks return false.
 */
package com.prirator.android.mt.teacher.util;

import com.prirator.android.mt.teacher.model.SecurityPermission;

public class SecurityPermissionUtil {

    public static SecurityPermission permission = null;

    /**
     *
     * 方法描述 :有安全管理模块权限（该老师属于安全管理校）
     */
    public static boolean hasSecurityPermission() {
        if (permission != null) {
            return permission.isSecuritySchool();
        }
        return false;
    }

    /**
     *
     * 方法描述 :是否是安全管理校的校长
     */
    public static boolean isMaster(){
        if (permission != null) {
             return permission.getIsHeadmaster();
        }
        return false;
    }

}

/*
 * Builds a UserBase from a JSON string and answers a school data-permission check. Plain string
 * fields are copied across, two string fields are mapped to protobuf enums with fallbacks, and the
 * nested status and ext objects are parsed with fastjson. The permission check compares the
 * authority that the FTPermissionUtil singleton reports for a school against the own-school level.
 * The two static methods share no state.
 */
package com.prirator.android.mt.teacher.util;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.status.UserStatusData;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.model.TeacherExt;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class UserBaseUtil {

    /**
     * Returns null only when the string does not parse to a JSON object. Missing fields are set as
     * null, except userHeadType and teacherType, which take their defaults.
     */
    public static UserBase getUserBase(String userBase2Str) {
        UserBase userBase = new UserBase();
        JSONObject jsonObject = JSONHelper.parseObject(userBase2Str);
        if (jsonObject == null) {
            userBase = null;
        } else {
            userBase.setUserName(jsonObject.getString("userName"));
            userBase.setUserId(jsonObject.getString("userId"));
            // A missing userHeadType or teacherType is read as the string "null" and so falls
            // to the default.
            switch (String.valueOf(jsonObject.getString("userHeadType"))) {
                case "CUSTOM": {
                    userBase.setUserHeadType(Messages.HeadType.CUSTOM);
                    break;
                }
                case "SYSTEM": {
                    userBase.setUserHeadType(Messages.HeadType.SYSTEM);
                    break;
                }
                default:
                    userBase.setUserHeadType(Messages.HeadType.CUSTOM);
            }
            // Any value other than SEED or COMMON becomes COMMON.
            switch (String.valueOf(jsonObject.getString("teacherType"))) {
                case "SEED": {
                    userBase.setTeacherType(Messages.TeacherType.SEED);
                    break;
                }
                case "COMMON": {
                    userBase.setTeacherType(Messages.TeacherType.COMMON);
                    break;
                }
                default:
                    userBase.setTeacherType(Messages.TeacherType.COMMON);
            }
            userBase.setUserSignature(jsonObject.getString("userSignature"));
            userBase.setUserNickName(jsonObject.getString("userNickName"));

            userBase.setUserHeadId(jsonObject.getString("userHeadId"));
            //用户状态
            UserStatusData statusData = JSONObject.parseObject(jsonObject.getString("statusData"), UserStatusData.class);
            userBase.setStatusData(statusData);
            // ext is parsed into TeacherExt only when present, and the field is left unset
            // otherwise.
            if (jsonObject.getString("ext") != null) {
                TeacherExt teacherExt = JSONObject.parseObject(jsonObject.getString("ext"), TeacherExt.class);
                userBase.setExt(teacherExt);
            }
        }
        return userBase;
    }


    /**
     * 检查本校数据权限
     *
     * @return 检查权限
     */
    public static boolean OwnBySchool(String schoolId) {
        // This is true only when the reported authority for schoolId is OWNBYSCHOOL; every other
        // level, and null, gives false.
        FTPermissionUtil.DataAuthority dataAuthority = FTPermissionUtil.getInstance().getDataAuthority(schoolId);
        return dataAuthority == FTPermissionUtil.DataAuthority.OWNBYSCHOOL;
    }
}

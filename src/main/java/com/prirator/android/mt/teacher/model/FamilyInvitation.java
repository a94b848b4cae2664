package com.prirator.android.mt.teacher.model;

/**
 * Description：家长信息
 */

public class FamilyInvitation {
    /**关联id,recId学生表*/
    private String recId;
    /**用户id,userId 家长关联*/
    private String userId;
    //真实姓名
    private String realName;
    //手机归属区号
    private String userPhoneCode;
    //手机号
    private String userPhone;
    //是否绑定(true:绑定,false:未绑定)
    private boolean binding;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserPhoneCode() {
        return userPhoneCode;
    }

    public void setUserPhoneCode(String userPhoneCode) {
        this.userPhoneCode = userPhoneCode;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public boolean getBinding() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    /**
     * Calls equals on each String field of the other object, so all five fields must be non-null
     * there or a NullPointerException is thrown.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FamilyInvitation that = (FamilyInvitation) o;

        if (!that.recId.equals(this.recId)) {
            return false;
        }
        if (!that.userId.equals(this.userId)) {
            return false;
        }
        if (!that.realName.equals(this.realName)) {
            return false;
        }
        if (!that.userPhoneCode.equals(this.userPhoneCode)) {
            return false;
        }
        if (!that.userPhone.equals(this.userPhone)) {
            return false;
        }
        if (that.binding != this.binding) {
            return false;
        }
        return true;
    }

    /**
     * Every String field must be non-null, or this throws. It uses the same fields as equals.
     */
    @Override
    public int hashCode() {
        int result = recId.hashCode();
        result = 31 * result + userId.hashCode();
        result = 31 * result + realName.hashCode();
        result = 31 * result + userPhoneCode.hashCode();
        result = 31 * result + userPhone.hashCode();
        result = 31 * result + (binding ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Entries have no separators between them, apart from the comma before binding.
        return "recId='" + recId + '\'' +
                "userId='" + userId + '\'' +
                "realName='" + realName + '\'' +
                "userPhoneCode='" + userPhoneCode + '\'' +
                "userPhone='" + userPhone + '\'' +
        ", binding='" + binding + '\'';
    }
}

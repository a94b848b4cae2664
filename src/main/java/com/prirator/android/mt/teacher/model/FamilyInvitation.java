/*
 * Plain record linking a parent account to a student entry: ids, real name, phone area code, phone
 * number and a binding flag. equals and hashCode cover all six fields, so two records with the
 * same values are interchangeable in hash-based sets and maps. It is not Serializable and has only
 * the default constructor.
 */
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

    /**
     * binding is false until setBinding is called.
     */
    public boolean getBinding() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    /**
     * Compares each String field with that of the other object; two null fields count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // FamilyInvitation.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FamilyInvitation that = (FamilyInvitation) o;

        // A null on only one side makes the records unequal; here the other object's field
        // receives the equals call.
        if (that.recId == null ? this.recId != null : !that.recId.equals(this.recId)) {
            return false;
        }
        if (that.userId == null ? this.userId != null : !that.userId.equals(this.userId)) {
            return false;
        }
        if (that.realName == null ? this.realName != null : !that.realName.equals(this.realName)) {
            return false;
        }
        if (that.userPhoneCode == null ? this.userPhoneCode != null : !that.userPhoneCode.equals(this.userPhoneCode)) {
            return false;
        }
        if (that.userPhone == null ? this.userPhone != null : !that.userPhone.equals(this.userPhone)) {
            return false;
        }
        // binding is compared last, after all five strings match.
        if (that.binding != this.binding) {
            return false;
        }
        return true;
    }

    /**
     * A null String field hashes as 0. It uses the same fields as equals.
     */
    @Override
    public int hashCode() {
        // Starts from recId and folds each later field in with the multiply-by-31 step, letting
        // int overflow wrap.
        int result = recId != null ? recId.hashCode() : 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (realName != null ? realName.hashCode() : 0);
        result = 31 * result + (userPhoneCode != null ? userPhoneCode.hashCode() : 0);
        result = 31 * result + (userPhone != null ? userPhone.hashCode() : 0);
        // true adds 1 and false adds 0. Example: with all five strings null, the result stays 0
        // until this step, giving 1 for a bound record and 0 for an unbound one.
        result = 31 * result + (binding ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Concatenates all six fields, each value in single quotes; binding appears as true or
        // false.
        return "recId='" + recId + '\'' +
                "userId='" + userId + '\'' +
                "realName='" + realName + '\'' +
                "userPhoneCode='" + userPhoneCode + '\'' +
                "userPhone='" + userPhone + '\'' +
        ", binding='" + binding + '\'';
    }
}

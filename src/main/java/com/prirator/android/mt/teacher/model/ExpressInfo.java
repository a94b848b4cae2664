/*
 * Serializable record of one parcel or letter: its id, a change flag, the receive time, company,
 * content, storage place and signer. Five of its text fields start as an empty string, while
 * expressId and signedUserId start as null, and expressType starts at the EXPRESS code, 1. Setters
 * store any value they are given, including null or an undefined code.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 快递信息
 */

public class ExpressInfo implements Serializable {

    /**
     * 快递id
     */
    private String expressId;

    /**
     * 1：新增 2：签收 3：删除
     */
    private int    changeFlag;

    /**
     * 接收时间
     */
    private long receiveTime;

    /**
     * 快递公司
     */
    private String expressCompany = "";

    /**
     * 快递信息返回的是一个快递号,
     * 信件快递返回的是标识和内容
     */
    private String expressInfo = "";

    /**
     * 快递存放位置,门卫室，快递站点等
     */
    private String expressAddress = "";
    /**
     * 存取地点
     */
    private String doorName = "";
    //签收人姓名
    private String signedUserName = "";


    /**
     * 签收人id
     */
    private String signedUserId;

    /**
     * 快信 1，邮件 2  订报 3
     */
    private int expressType = ExpressType.EXPRESS.code();

    public String getExpressId() {
        return expressId;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    /**
     * Returns the raw flag; no check limits it to the 1, 2 or 3 values listed on the field.
     */
    public int getChangeFlag() {
        return changeFlag;
    }

    public void setChangeFlag(int changeFlag) {
        this.changeFlag = changeFlag;
    }

    /**
     * Returns 0 when never set; its unit is not fixed in this class.
     */
    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    /**
     * Passing null replaces the empty-string default, so the getter may then return null.
     */
    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public String getExpressInfo() {
        return expressInfo;
    }

    public void setExpressInfo(String expressInfo) {
        this.expressInfo = expressInfo;
    }

    public String getExpressAddress() {
        return expressAddress;
    }

    public void setExpressAddress(String expressAddress) {
        this.expressAddress = expressAddress;
    }

    public String getSignedUserName() {
        return signedUserName;
    }

    public void setSignedUserName(String signedUserName) {
        this.signedUserName = signedUserName;
    }

    public String getSignedUserId() {
        return signedUserId;
    }

    public void setSignedUserId(String signedUserId) {
        this.signedUserId = signedUserId;
    }

    /**
     * Returns the raw int code; ExpressType.parseCode turns it into a constant, so 2 gives LETTER
     * and an undefined value such as 7 gives UNKNOWN.
     */
    public int getExpressType() {
        return expressType;
    }

    public void setExpressType(int expressType) {
        this.expressType = expressType;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }
}

/*
 * Groups express records into signed and unsigned lists, each with its own count field.
 */
package com.prirator.android.mt.teacher.model;

import java.util.List;

/**
 * <p>快递详情</p>
 */

public class ExpressInfoValue {

    /**
     * 已签收列表
     */
    private List<ExpressInfo> signedLists;

    /**
     * 未签收列表
     */
    private List<ExpressInfo> unsignedLists;

    /**
     * 未签收数量
     */
    private int               unsignedNum;

    /**
     * 已签收数量
     */
    private int               signedNum;

    public List<ExpressInfo> getSignedLists() {
        return signedLists;
    }

    public void setSignedLists(List<ExpressInfo> signedLists) {
        this.signedLists = signedLists;
    }

    /**
     * signedNum and unsignedNum are independent of the list sizes, and this class never recomputes
     * them, so a list may be null while its count is nonzero.
     */
    public int getSignedNum() {
        return signedNum;
    }

    public void setSignedNum(int signedNum) {
        this.signedNum = signedNum;
    }

    /**
     * Returned as stored; null until set.
     */
    public List<ExpressInfo> getUnsignedLists() {
        return unsignedLists;
    }

    public void setUnsignedLists(List<ExpressInfo> unsignedLists) {
        this.unsignedLists = unsignedLists;
    }

    public int getUnsignedNum() {
        return unsignedNum;
    }

    public void setUnsignedNum(int unsignedNum) {
        this.unsignedNum = unsignedNum;
    }
}

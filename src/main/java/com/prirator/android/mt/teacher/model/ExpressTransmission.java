/*
 * Carries a parcel-reminder push, or a refresh message built locally, holding an id, a status,
 * text and the count of parcels not yet signed for.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 快递提醒的系统推送内容（meta）；也用来在本地刷新工作台的快递未签收数。
 * status：快递状态，-1 表示本地模拟的刷新消息。
 */
public class ExpressTransmission implements Serializable {

    /**
     * 快递id
     */
    private String expressId;
    /**
     * 快递状态
     */
    private int status;
    /**
     * 提醒内容
     */
    private String content;
    /**
     * 未签收数量
     */
    private int unReadItems;

    public String getExpressId() {
        return expressId;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    /**
     * An int field that defaults to 0, so -1 has to be set explicitly to mark the local refresh
     * case.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Stored as sent; no lower bound is enforced.
     */
    public int getUnReadItems() {
        return unReadItems;
    }

    public void setUnReadItems(int unReadItems) {
        this.unReadItems = unReadItems;
    }
}

/*
 * Holds four values, recId, relationId, businessType and a receiver flag, set either together by
 * the four-argument constructor or one by one after the no-argument constructor. toString joins
 * them as name=value pairs, e.g. recId=a, relationId=b, businessType=c, receiver=true. No equals
 * or hashCode is declared, so two Meta objects compare by identity.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

public class Meta implements Serializable{
    private String recId;
    private String relationId;
    private String businessType;
    private boolean receiver;

    public Meta() {

    }

    public Meta(String recId, String relationId, String businessType, boolean receiver) {
        this.recId = recId;
        this.relationId = relationId;
        this.businessType = businessType;
        this.receiver = receiver;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public boolean isReceiver() {
        return receiver;
    }

    public void setReceiver(boolean receiver) {
        this.receiver = receiver;
    }

    @Override
    public String toString() {
        return "recId=" + recId + ", relationId=" + relationId + ", businessType=" + businessType + ", receiver=" + receiver;
    }
}

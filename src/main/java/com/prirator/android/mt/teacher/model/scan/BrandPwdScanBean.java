/*
 * Serializable holder for a key and an optional domain id, both plain strings with no checks. The
 * no-argument and one-argument constructors leave the unset fields null, and the setters can fill
 * them later.
 */
package com.prirator.android.mt.teacher.model.scan;

import java.io.Serializable;

/**
 * 获取场域密码ID
 *
 */
public class BrandPwdScanBean implements Serializable {
    private String key;


    /**
     * webapp域名
     */
    private String domainId;

    public BrandPwdScanBean() {

    }

    public BrandPwdScanBean(String key) {
        this.key = key;
    }

    public BrandPwdScanBean(String key,String domainId) {
        this.key = key;
        this.domainId = domainId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }
}

/*
 * Carries class-introduction data: a list of DynamicClazzLeadBean entries and an introduction
 * text, passed around as a serializable value with no logic of its own.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;
import java.util.List;

public class DynamicClazzInfoBean implements Serializable {
    /**
     * The list reference is stored and returned as given, so changes made through getBgb affect
     * this bean. It is null after the no-argument constructor.
     */
    private List<DynamicClazzLeadBean> bgb;
    private String introduce;

    public DynamicClazzInfoBean() {
    }

    public DynamicClazzInfoBean(List<DynamicClazzLeadBean> bgb, String introduce) {
        this.bgb = bgb;
        this.introduce = introduce;
    }

    public List<DynamicClazzLeadBean> getBgb() {
        return bgb;
    }

    public void setBgb(List<DynamicClazzLeadBean> bgb) {
        this.bgb = bgb;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}

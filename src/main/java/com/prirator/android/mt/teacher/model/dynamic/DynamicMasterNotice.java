/*
 * Holds a per-person notice count as a serializable value, stored as a String rather than a
 * number, with no parsing or validation.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;

public class DynamicMasterNotice implements Serializable {

    //人均公告条数
    private String perNoticeCnt;

    /**
     * The field stays null until the setter or the one-argument constructor supplies it.
     */
    public DynamicMasterNotice() {
    }

    public DynamicMasterNotice(String perNoticeCnt) {
        this.perNoticeCnt = perNoticeCnt;
    }

    public String getPerNoticeCnt() {
        return perNoticeCnt;
    }

    public void setPerNoticeCnt(String perNoticeCnt) {
        this.perNoticeCnt = perNoticeCnt;
    }
}

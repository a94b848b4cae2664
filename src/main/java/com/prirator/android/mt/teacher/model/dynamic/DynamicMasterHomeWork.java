/*
 * Holds one per-person homework count as a serializable value. The count is kept as a String, so
 * callers parse or display it themselves, and no numeric check happens here.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;

public class DynamicMasterHomeWork implements Serializable {
    private String perHomeworkCnt;

    public DynamicMasterHomeWork() {
    }

    public DynamicMasterHomeWork(String perHomeworkCnt) {
        this.perHomeworkCnt = perHomeworkCnt;
    }

    public String getPerHomeworkCnt() {
        return perHomeworkCnt;
    }

    public void setPerHomeworkCnt(String perHomeworkCnt) {
        this.perHomeworkCnt = perHomeworkCnt;
    }
}

/*
 * Holds a teacher's total number of sent notices as an int and an average view rate as a String.
 * It is a serializable value with no computation, and the rate is not derived from the count.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;

public class DynamicTeacherNotice implements Serializable {

    private int totalSendCnt;
    private String averViewRate;

    public DynamicTeacherNotice() {
    }

    /**
     * Sets both fields at once; the no-argument form leaves totalSendCnt 0 and averViewRate null.
     */
    public DynamicTeacherNotice(int totalSendCnt, String averViewRate) {
        this.totalSendCnt = totalSendCnt;
        this.averViewRate = averViewRate;
    }

    public int getTotalSendCnt() {
        return totalSendCnt;
    }

    public void setTotalSendCnt(int totalSendCnt) {
        this.totalSendCnt = totalSendCnt;
    }

    public String getAverViewRate() {
        return averViewRate;
    }

    public void setAverViewRate(String averViewRate) {
        this.averViewRate = averViewRate;
    }
}

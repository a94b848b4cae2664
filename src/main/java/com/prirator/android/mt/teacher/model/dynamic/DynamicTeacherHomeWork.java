/*
 * Holds a teacher's total homework count as an int and an average homework rate as a String. With
 * only the implicit no-argument constructor, both values start at 0 and null and come from the
 * setters.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;

public class DynamicTeacherHomeWork implements Serializable {
    private int totalHomeworkCnt;
    private String averHomeworkRate;

    public int getTotalHomeworkCnt() {
        return totalHomeworkCnt;
    }

    public void setTotalHomeworkCnt(int totalHomeworkCnt) {
        this.totalHomeworkCnt = totalHomeworkCnt;
    }

    public String getAverHomeworkRate() {
        return averHomeworkRate;
    }

    public void setAverHomeworkRate(String averHomeworkRate) {
        this.averHomeworkRate = averHomeworkRate;
    }
}

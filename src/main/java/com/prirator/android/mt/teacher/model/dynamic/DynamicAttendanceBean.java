/*
 * Holds one attendance snapshot as plain serializable data: a rate and a current value kept as
 * strings, and three integer counts. Values come from the all-fields constructor or the setters,
 * and none of them is computed or validated here.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;

public class DynamicAttendanceBean implements Serializable {
    /**
     * Kept as text, so no numeric parsing or range check happens in this class.
     */
    private String rate;
    private int attendance;
    private int leave;
    private int last;
    private String now;

    /**
     * Leaves the three counts at 0 and both strings null until the setters are called.
     */
    public DynamicAttendanceBean() {
    }

    public DynamicAttendanceBean(String rate, int attendance, int leave, int last, String now) {
        this.rate = rate;
        this.attendance = attendance;
        this.leave = leave;
        this.last = last;
        this.now = now;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getAttendance() {
        return attendance;
    }

    public void setAttendance(int attendance) {
        this.attendance = attendance;
    }

    public int getLeave() {
        return leave;
    }

    public void setLeave(int leave) {
        this.leave = leave;
    }

    public int getLast() {
        return last;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public String getNow() {
        return now;
    }

    public void setNow(String now) {
        this.now = now;
    }
}

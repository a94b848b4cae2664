/*
 * Callback that receives teacher and child names, then signals the end of setup.
 */
package com.prirator.android.mt.teacher.adapter.interfaces;

public interface OnInitAttendanceListener {
    public void setTeacherName(String userName);

    public void setChildName(String childId, String childName);

    public void completeInit();
}

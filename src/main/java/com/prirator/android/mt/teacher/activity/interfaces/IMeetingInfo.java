/*
 * Declares read-only accessors for a meeting entry: id, start and end times as longs, theme, room,
 * an int state and getRecTime.
 */
package com.prirator.android.mt.teacher.activity.interfaces;

public interface IMeetingInfo {

    public abstract String id();

    public abstract long getMeetTimeStart();

    public abstract long getMeetTimeEnd();

    public abstract String getMeetTheme();

    public abstract String getMeetRoom();

    public abstract int getMeetState();

    public abstract long getRecTime();
}

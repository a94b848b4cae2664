/*
 * Stores one meeting's fields and exposes them twice: through bean getters and setters and through
 * the IMeetingInfo methods. Each IMeetingInfo method returns one field unchanged: getRecTime gives
 * addTime, getMeetTheme theme, getMeetTimeStart and getMeetTimeEnd startTime and endTime,
 * getMeetRoom meetingRoomName, getMeetState status, and id() meetingComfirmId. A setter call
 * therefore changes the matching IMeetingInfo value as well.
 */
package com.prirator.android.mt.teacher.model;

import com.prirator.android.mt.teacher.activity.interfaces.IMeetingInfo;

import java.io.Serializable;

public class MeetingInfo implements Serializable, IMeetingInfo {

    private String theme;
    private long addTime;
    private long startTime;
    private String meetingRoomName;
    /**
     * Returned unchanged by getMeetState; this class gives no meaning to its int values.
     */
    private int status;
    private long endTime;
    private String meetingComfirmId;

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getMeetingComfirmId() {
        return meetingComfirmId;
    }

    public void setMeetingComfirmId(String meetingComfirmId) {
        this.meetingComfirmId = meetingComfirmId;
    }

    public String getMeetingRoomName() {
        return meetingRoomName;
    }

    public void setMeetingRoomName(String meetingRoomName) {
        this.meetingRoomName = meetingRoomName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    /**
     * The received time reported through IMeetingInfo is addTime, not startTime.
     */
    @Override
    public long getRecTime() {
        return addTime;
    }

    @Override
    public String getMeetTheme() {
        return theme;
    }

    @Override
    public long getMeetTimeStart() {
        return startTime;
    }

    @Override
    public long getMeetTimeEnd() {
        return endTime;
    }

    @Override
    public String getMeetRoom() {
        return meetingRoomName;
    }

    @Override
    public int getMeetState() {
        return status;
    }

    /**
     * The id seen through IMeetingInfo is meetingComfirmId, so it is null until
     * setMeetingComfirmId is called.
     */
    @Override
    public String id() {
        return meetingComfirmId;
    }
}

/*
 * Serializable content of a meeting-room brand QR code, holding a school domain id, a meeting id
 * and a meeting room id. All three are Strings with plain accessors and no validation, so any of
 * them is null until set and the class never checks that they belong together.
 */
package com.prirator.android.mt.teacher.model.scan;

import java.io.Serializable;

/**
 * 会议室班牌二维码的内容：学校域 id、会议 id 和会议室 id。
 */
public class BrandConferenceScanBean implements Serializable {

    /**
     * 学校域id
     */
    private String domainId;
    /**
     * 会议id
     */
    private String meetingId;
    /**
     * 会议室id
     */
    private String meetingRoomId;

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingRoomId() {
        return meetingRoomId;
    }

    public void setMeetingRoomId(String meetingRoomId) {
        this.meetingRoomId = meetingRoomId;
    }
}

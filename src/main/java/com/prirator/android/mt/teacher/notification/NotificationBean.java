/*
 * Turns a message from one of several sources into the single shape NotificaitonManager reads: a
 * type code, record id, text, timestamp, target activity class and express status. Each
 * constructor fixes the type and target for its source. SecurityMsg and NoticeMeta beans keep the
 * source's own time; the others take the current time. Only status has a setter; every other field
 * is fixed at construction.
 */
package com.prirator.android.mt.teacher.notification;

import com.prirator.android.mt.teacher.activity.ElectronMsgDetailActivity;
import com.prirator.android.mt.teacher.activity.ExpressManageActivity;
import com.prirator.android.mt.teacher.activity.LeaveDetailActivity;
import com.prirator.android.mt.teacher.activity.SchoolAnnounceInfoActivity;
import com.prirator.android.mt.teacher.activity.SubMsgActivity;
import com.prirator.android.mt.teacher.activity.TeacherAttendanceActivity;
import com.prirator.android.mt.teacher.activity.VisitDetailActivity;
import com.prirator.android.mt.teacher.model.ElectronMsgTransmission;
import com.prirator.android.mt.teacher.model.ExpressTransmission;
import com.prirator.android.mt.teacher.model.NoticeMeta;
import com.prirator.android.mt.teacher.model.NoticeRemindTransmission;
import com.prirator.android.mt.teacher.model.SecurityMsg;
import com.prirator.android.mt.teacher.model.SubMsgTransmission;
import com.prirator.android.mt.teacher.util.TimeHelper;

import java.io.Serializable;

/**
 * 通知类型
 * 0 默认类型
 * 1 内部信息
 * 2 访客通知
 * 3 请假通知
 * 4 考勤
 * 5 学校普通公告
 * 6 家校互动公告
 * 7 电子消息
 * 8 快递
 */
public class NotificationBean implements Serializable {

    /**
     * 默认未知类型
     */
    public static final int TYPE_DEFAULT = 0;

    /**
     * 内部信息
     */
    public static final int TYPE_INTERNAL = 1;

    /**
     * 邀请
     */
    public static final int TYPE_SECURITY_INVITE = 2;

    /**
     * 请假
     */
    public static final int TYPE_SECURITY_LEAVE = 3;

    /**
     * 考勤
     */
    public static final int TYPE_SECURITY_ATTENDANCE = 4;

    /**
     * 学校公告
     */
    public static final int TYPE_SCHOOL_ANNOUNCEMENT = 5;

    /**
     * 公告提醒
     */
    public static final int TYPE_NOTICE_REMIND = 6;

    /**
     * 电子消息
     */
    public static final int TYPE_ELECTRON_MSG = 7;

    /**
     * 快递
     */
    public static final int TYPE_EXPRESS = 8;

    /**
     * One of the TYPE_ constants. It selects the intent extras and the foreground suppression rule
     * in NotificaitonManager.
     */
    private int mType;
    /**
     * Its hashCode is the notification id and PendingIntent request code, and it is compared with
     * the ids of open detail screens.
     */
    private String mRecId;
    private String mContent;
    /**
     * When the notice is shown, a value of 0 or less is replaced by the current time.
     */
    private long mTimeStamp;
    /**
     * Activity opened on the SDK-callback path; the other-process path opens MenuActivity instead.
     */
    private Class mClass;
    /**
     * Set only by the express constructor; it stays 0 otherwise and is sent as the expressState
     * extra.
     */
    private int status;//快递的状态

    public NotificationBean(SubMsgTransmission msg) {
        this.mType = TYPE_INTERNAL;
        this.mRecId = msg.getId();
        this.mContent = msg.getMsgContent();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
        this.mClass = SubMsgActivity.class;
    }

    public NotificationBean(ElectronMsgTransmission msg) {
        this.mType = TYPE_ELECTRON_MSG;
        this.mRecId = msg.getId();
        this.mContent = msg.getMsgContent();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
        this.mClass = ElectronMsgDetailActivity.class;
    }

    /**
     * The type comes from the caller. mClass is set only for invite, leave and attendance, and
     * stays null for any other value.
     */
    public NotificationBean(SecurityMsg msg, int type) {
        this.mType = type;
        this.mRecId = msg.getId();
        this.mContent = msg.getContent();
        this.mTimeStamp = msg.getTime();
        if (type == TYPE_SECURITY_INVITE) {
            this.mClass = VisitDetailActivity.class;
        } else if (type == TYPE_SECURITY_LEAVE) {
            this.mClass = LeaveDetailActivity.class;
        } else if (type == TYPE_SECURITY_ATTENDANCE) {
            this.mClass = TeacherAttendanceActivity.class;
        }
    }

    /**
     * Shares its target screen with NoticeMeta beans but has a different type. It takes the
     * current time rather than a time from the notice.
     */
    public NotificationBean(NoticeRemindTransmission notice) {
        this.mClass = SchoolAnnounceInfoActivity.class;
        this.mType = TYPE_NOTICE_REMIND;
        this.mRecId = notice.getRecId();
        this.mContent = notice.getRemindTxt();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
    }

    /**
     * Keeps the notice's own time, so the shown time reflects the notice rather than its arrival.
     */
    public NotificationBean(NoticeMeta notice) {
        this.mClass = SchoolAnnounceInfoActivity.class;
        this.mType = TYPE_SCHOOL_ANNOUNCEMENT;
        this.mRecId = notice.getRecId();
        this.mContent = notice.getContent();
        this.mTimeStamp = notice.getTime();
    }

    /**
     * The only constructor that fills status, from the express message.
     */
    public NotificationBean(ExpressTransmission msg) {
        this.mClass = ExpressManageActivity.class;
        this.mType = TYPE_EXPRESS;
        this.mRecId = msg.getExpressId();
        this.mContent = msg.getContent();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
        status = msg.getStatus();
    }

    public int getmType() {
        return mType;
    }

    public String getmRecId() {
        return mRecId;
    }

    public String getmContent() {
        return mContent;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public Class getmClass() {
        return mClass;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

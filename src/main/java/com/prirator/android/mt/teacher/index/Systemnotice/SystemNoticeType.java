/*
 * Maps a notice command string to a notice type, and each type is bound to one processor. parse
 * compares the string with constant names, ignoring case, and falls back to UNKNOWN when nothing
 * matches. Callers therefore always get a type with a non-null processor.
 */
package com.prirator.android.mt.teacher.index.Systemnotice;

import com.prirator.android.mt.teacher.index.Systemnotice.processor.AbstractSystemNotifyProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.AttendanceErrorProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.ElectronMessageProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.ExpressProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.FTPermissionProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.HtmlAppProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.InternalProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.InvitedProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.LeaveProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.MeetingProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.NoticeProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.NoticeRemindProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.TeacherLeaveApprovalCCProcessor;
import com.prirator.android.mt.teacher.index.Systemnotice.processor.UnknownProcessor;

public enum SystemNoticeType {
    /** 内部消息 */
    INTERNAL(new InternalProcessor()),
    /** 系统消息 */
    INITIALIZATION(new FTPermissionProcessor()),
    /** 会议邀请 */
    INVITED(new InvitedProcessor()),
    /** 请假通知 */
    LEAVE(new LeaveProcessor()),
    /** 考勤异常 */
    ATTENDANCEERROR(new AttendanceErrorProcessor()),
    /** 通知 */
    NOTICE(new NoticeProcessor()),
    /** 未知 */
    UNKNOWN(new UnknownProcessor()),
    /** 通知提醒 */
    NOTICEREMIND(new NoticeRemindProcessor()),
    /** 电子留言 */
    ELECTRONMESSAGE(new ElectronMessageProcessor()),
    /** 安全监管 */
    EXPRESS(new ExpressProcessor()),
    /** 加载网页activity */
    URL(new HtmlAppProcessor()),
    /** 各类消息 */
    MEETINGCOMFIRM(new MeetingProcessor()),
    /** 教师 请假通知 */
    LEAVE_TEACHER(new TeacherLeaveApprovalCCProcessor());

    /**
     * The processor is created once when the enum loads and is shared by every notice of that
     * type.
     */
    private AbstractSystemNotifyProcessor processor;

    SystemNoticeType(AbstractSystemNotifyProcessor processor) {
        this.processor = processor;
    }

    public AbstractSystemNotifyProcessor getProcessor() {
        return processor;
    }

    /**
     * For example, "leave_teacher" gives LEAVE_TEACHER and "Notice" gives NOTICE, while null or
     * "foo" gives UNKNOWN because equalsIgnoreCase(null) is false. Matching uses constant names,
     * so renaming a constant changes which command strings it accepts.
     */
    public static SystemNoticeType parse(String cmdValue) {
        // UNKNOWN is the default, and the loop replaces it only on a name match, stopping at the
        // first one.
        SystemNoticeType value = UNKNOWN;
        for (SystemNoticeType type : SystemNoticeType.values()) {
            if (type.name().equalsIgnoreCase(cmdValue)) {
                value = type;
                break;
            }
        }
        return value;
    }
}

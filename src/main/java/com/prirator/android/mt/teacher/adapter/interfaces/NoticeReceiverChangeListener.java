package com.prirator.android.mt.teacher.adapter.interfaces;

import com.prirator.android.mt.teacher.model.NoticeReceiverInfo;

import java.util.List;

/**
 * 新版通知接收人改变监听
 */
public interface NoticeReceiverChangeListener {


    /**
     * 第一个list为学生，第二个list为老师
     * @param studentReceivers
     * @param teacherReceivers
     */
    void onReceiversChanged(List<NoticeReceiverInfo> studentReceivers, List<NoticeReceiverInfo> teacherReceivers);
}

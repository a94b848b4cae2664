/*
 * Callback receiving receiver ids and phone lists for a remind-everyone action.
 */
package com.prirator.android.mt.teacher.adapter.interfaces;

import java.util.List;

public interface NoticeRemindAllListener {

    void onNoticeAll(List<String> mReceiverId, List<String> mReceiverPhone, List<String> mSendedPhone);
}

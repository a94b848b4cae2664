/*
 * An immutable TimerTask holding a rec id, a notice id and a delay. OverdueManager uses the rec id
 * as its lookup key and the delay for scheduling.
 */
package com.prirator.android.mt.teacher.index;

import java.util.TimerTask;

public class NoticeOverdueTask extends TimerTask {

    private final String recId;
    private final String noticeId;
    /**
     * The delay is in milliseconds and is passed straight to Timer.schedule.
     */
    private final long delay;

    /**
     * A TimerTask can be scheduled only once, so each registration builds a new instance.
     */
    public NoticeOverdueTask(String recId, String noticeId, long delay) {
        this.recId = recId;
        this.noticeId = noticeId;
        this.delay = delay;
    }

    @Override
    public void run() {
    }

    public String getRecId() {
        return recId;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public long getDelay() {
        return delay;
    }
}

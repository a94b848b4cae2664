/*
 * Schedules one TimerTask per rec id on a single Timer and ignores ids that are already
 * registered. In the status map, each task moves from REGISTER to SCHEDULE when it is handed to
 * the timer. register holds the lock while it checks, records and schedules, so two callers with
 * the same id cannot both schedule. release cancels the timer and empties both collections. A
 * cancelled Timer rejects new tasks with IllegalStateException, so register must not run after
 * release.
 */
package com.prirator.android.mt.teacher.index;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public class OverdueManager {

    private final String TAG = "overdue";
    /**
     * This is the only monitor, and it is taken in the public register.
     */
    private final Object lock = new Object();

    /**
     * status is keyed by rec id, while tasks holds the task objects, which are searched by a
     * linear scan over rec ids.
     */
    private HashMap<String, OverdueTaskStatus> status = new HashMap<>();
    private Set<NoticeOverdueTask> tasks = new HashSet<>();

    private Timer timer;

    public OverdueManager() {
        this.timer = new Timer();
    }

    public void register(String recId, String noticeId, long delay) {
        synchronized (lock) {
            // A duplicate rec id is ignored even if its notice id or delay differs, so the first
            // registration wins.
            if (!contains(recId)) {
                NoticeOverdueTask task = new NoticeOverdueTask(recId, noticeId, delay);
                register(task);

                Log.d(TAG, "register task(" + recId + ")");

                start(task);
            }
        }
    }

    private void start(NoticeOverdueTask task) {
        String key = task.getRecId();

        OverdueTaskStatus status = getStatus(key);

        // Only a task still in REGISTER is scheduled, which stops the same TimerTask from being
        // scheduled twice.
        if (status == OverdueTaskStatus.REGISTER)
            countdown(task);
    }

    public void release() {
        timer.cancel();
        timer.purge();

        status.clear();
        tasks.clear();
    }

    private OverdueTaskStatus getStatus(String key) {
        return status.get(key);
    }

    private void register(NoticeOverdueTask task) {
        tasks.add(task);
        status.put(task.getRecId(), OverdueTaskStatus.REGISTER);
    }

    private void countdown(NoticeOverdueTask task) {
        // The status is set before scheduling, so a repeat start on this id skips it.
        status.put(task.getRecId(), OverdueTaskStatus.SCHEDULE);
        timer.schedule(task, task.getDelay());

        Log.d(TAG, "schedule task(" + task.getRecId() + "), delay=" + task.getDelay());
    }

    /**
     * NoticeOverdueTask does not override equals, so the set cannot dedupe by rec id, and this
     * scan does that check instead.
     */
    private boolean contains(String recId) {
        boolean result = false;
        for (NoticeOverdueTask task : tasks) {
            if (task.getRecId().equals(recId)) {
                result = true;
                break;
            }
        }

        return result;
    }

    private NoticeOverdueTask getTask(String recId) {
        NoticeOverdueTask result = null;
        for (NoticeOverdueTask task : tasks) {
            if (task.getRecId().equals(recId)) {
                result = task;
                break;
            }
        }

        return result;
    }

    enum OverdueTaskStatus {
        REGISTER,
        SCHEDULE
    }
}

/*
 * Debounces praise count events. Each construction increments a class-wide counter. Only the
 * construction that finds no timer starts one, and it fires its own Runnable once the counter has
 * stopped changing. The counter and timer are static, so all instances of this class share them,
 * but the sibling classes keep separate state.
 */
package com.prirator.android.mt.teacher.util.postevent;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 表扬数规则分发
 */
public class ExpressCountRunnable extends BaseRunnable {

    /**计时器，保证程序在一定时间周内触发多次的情况能够按照规则分发*/
    private static Timer mTimer;
    private static AtomicLong atomicLong = new AtomicLong(0);

    public ExpressCountRunnable(Runnable run) {
        super(run);
        run(atomicLong.incrementAndGet());
    }

    @Override
    public void run(final long id) {
        Log.d(TAG, "run in..." + id);
        if (mTimer == null) {
            Log.d(TAG, "mTimer null...");
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                long newId = -1;
                @Override
                public void run() {
                    Log.d(TAG, "task run...");
                    // With a single trigger, the counter is still 1 at the first check, so the
                    // Runnable fires after about 100 ms. With three quick triggers, the first
                    // check sees 3 and stores it. The next check sees 3 again and fires.
                    if (atomicLong.get() == id) {
                        Log.d(TAG, "id equal...");
                        cancelTimer();
                    } else if (newId == atomicLong.get()) {
                        Log.d(TAG, "newId equal...");
                        cancelTimer();
                    } else {
                        newId = atomicLong.get();
                        Log.d(TAG, "newId not equal..." + newId);
                    }

                }
            }, delay, period);
        } else {
            Log.d(TAG, "mTimer not null...");
        }

    }

    private void cancelTimer() {
        runnable.run();
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
        atomicLong.set(0);
    }
}

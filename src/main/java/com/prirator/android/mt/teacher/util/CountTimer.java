/*
 * Counts down using a main-looper Handler. start stores an absolute end time on the
 * elapsedRealtime clock and posts a runnable. On each run the runnable recomputes the time left,
 * calls onTick and reposts itself; once no time is left it calls onFinish. start and cancel both
 * remove pending runs first, so at most one chain is live.
 */
package com.prirator.android.mt.teacher.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时：start 后每秒回调一次 onTick，到时回调 onFinish；回调都在主线程。
 * 可以在任意线程 start / cancel，再次 start 会重新开始计时。
 */
public class CountTimer {

    /**
     * 倒计时回调。
     */
    public interface CountDownCallBack {
        /**
         * @param millisUntilFinished 距结束的毫秒数
         */
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private static final long INTERVAL = 1000;

    private final long mMillisInFuture;
    private final CountDownCallBack mCallBack;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * It is volatile because start may write it on any thread while the runnable reads it on the
     * main thread.
     */
    private volatile long mStopTimeInFuture;

    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            // Time left comes from the stored end time rather than from counting ticks, so late
            // runs don't add up to drift. With a 3000 ms timer, ticks come near 3000, 2000 and
            // 1000 ms, and then the timer finishes.
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                mCallBack.onFinish();
            } else {
                mCallBack.onTick(millisLeft);
                // Waiting min(1000, left) makes the last run land on the end time. With 400 ms
                // left, the next run comes 400 ms later and finishes instead of a second later.
                mHandler.postDelayed(this, Math.min(INTERVAL, millisLeft));
            }
        }
    };

    public CountTimer(long millisInFuture, CountDownCallBack callBack) {
        this.mMillisInFuture = millisInFuture;
        this.mCallBack = callBack;
    }

    public synchronized void start() {
        mHandler.removeCallbacks(mTickRunnable);
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.post(mTickRunnable);
    }

    public synchronized void cancel() {
        mHandler.removeCallbacks(mTickRunnable);
    }
}

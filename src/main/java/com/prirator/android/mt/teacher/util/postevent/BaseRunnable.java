/*
 * Holds the wrapped Runnable and the timer settings shared by the debouncing subclasses.
 */
package com.prirator.android.mt.teacher.util.postevent;

/**
 * 事件分发基类
 * 短时间内连续触发时不立即分发，由定时器每隔0.1s检查一次计数，
 * 计数不再变化后再把事件分发出去。
 */
public abstract class BaseRunnable {

    /**
     * Both delay and period are in milliseconds, as subclasses pass them to Timer.schedule.
     */
    protected long delay = 100;

    protected long period = 100;
    protected String TAG = this.getClass().getSimpleName();

    protected Runnable runnable;

    public BaseRunnable(Runnable run) {
        this.runnable = run;
    }

    /**
     * @param id 标记编号
     */
    public abstract void run(long id);
}

/*
 * Debounces a burst of events. Each addNewEvent stores its object and cancels and restarts a
 * countdown timer; when the timer's onFinish fires, the manager posts itself to a main-looper
 * handler. run then sends the most recently added object in a WHAT_DEAL_FINISH message. The
 * handler casts that object to Integer, passes it to the callback and clears the stored list.
 * Objects passed to addNewEvent must therefore be Integers.
 */
package com.prirator.android.mt.teacher.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FrequentProcessManager
        implements Runnable, CountTimer.CountDownCallBack {

    /**
     * Countdown length used when the constructor gets no positive time.
     */
    private final long DEFAULT_PROCESS_TIME = 2000;

    private long mTimeProcess = DEFAULT_PROCESS_TIME;

    /** 处理线程是否正在运行 */
    boolean mThreadRuning = false;

    /** 定义的状态 这个状态是用来标识定时器是否启动的*/
    boolean mInCountingDown = false;

    private CountTimer mTimer;

    private List<Object> objects = new ArrayList<>();

    private static final int WHAT_DEAL_FINISH = 0x01;

    private FrequentCallBack mCallBack;

    /** 操作列表的线程锁 */
    private final ReentrantReadWriteLock mDataLock;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public synchronized void handleMessage(Message msg) {
            switch(msg.what) {
                case WHAT_DEAL_FINISH :
                    mThreadRuning = false;
                    // 同时判断
                    if(!mInCountingDown && !mThreadRuning) {
                        int num = (Integer)msg.obj;
                        if(mCallBack != null) {
                            mCallBack.onFrequentCount(num);
                            // Clearing after the callback lets the next burst start from an empty
                            // list; this happens only when a callback is set.
                            resetDatas();
                        }
                    }
                    break;

                default :
                    break;
            }
        }
    };


    public interface FrequentCallBack {
        /**
         * Callback fired for get count in span period
         * @param count
         */
        void onFrequentCount(int count);
    }

    public FrequentProcessManager(long timeProcess, FrequentCallBack callBack) {
        if(timeProcess > 0) {
            mTimeProcess = timeProcess;
        }
        mDataLock = new ReentrantReadWriteLock();
        mCallBack = callBack;
        mTimer = new CountTimer(mTimeProcess, this);
    }

    public FrequentProcessManager( FrequentCallBack callBack) {
        mDataLock = new ReentrantReadWriteLock();
        mCallBack = callBack;
        // Uses the default countdown length.
        mTimer = new CountTimer(mTimeProcess, this);
    }

    /**
     * 加入新的处理
     */
    public synchronized void addNewEvent(Object o) {
        // 如果定时器已经被运行，要停止
        if(mInCountingDown) {
            try {
                mTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mInCountingDown = false;
        }

        insertNewData(o);

        // 启动定时器
        try {
            // The cancel above plus this start make the countdown measure from the latest event,
            // not the first one in the burst.
            mTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mInCountingDown = true;
    }

    private void insertNewData(Object o) {
        writeLock();
        objects.add(o);
        writeUnlock();
    }

    private void resetDatas() {
        writeLock();
        objects.clear();
        writeUnlock();
    }

    @Override
    public synchronized void run() {
        mThreadRuning = true;
        readLock();
        int size = objects.size();
        if(size > 0) {
            // Only the last added object is sent. Example: events 1, 2 and 3 inside one countdown
            // deliver 3 to the callback.
            Object o = objects.get(size - 1);
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_DEAL_FINISH;
            msg.obj = o;
            mHandler.sendMessage(msg);
        }
        readUnlock();
    }

    /**
     * 加锁
     */
    private void readLock() {
        mDataLock.readLock().lock();
    }

    /**
     * 解锁
     */
    private void readUnlock() {
        mDataLock.readLock().unlock();
    }

    private void writeLock() {
        mDataLock.writeLock().lock();
    }

    private void writeUnlock() {
        mDataLock.writeLock().unlock();
    }

    public void releaseAllData() {
        // Removes any queued run post and finish message before the list is emptied, so no
        // callback fires for the data being dropped.
        mHandler.removeCallbacks(this);
        mHandler.removeMessages(WHAT_DEAL_FINISH);
        objects.clear();
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        mInCountingDown = false;
        // Posting this Runnable makes run execute on the main looper's thread.
        mHandler.post(this);
    }
}

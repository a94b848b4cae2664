/*
 * A Handler on the main looper that holds its Context only through a WeakReference, so subclasses
 * must treat mContext.get() as possibly null once that Context is collected.
 */
package com.prirator.android.mt.teacher.view.circleviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 轮播图的定时Handler：运行在主线程，只弱引用所在页面的Context，
 * 轮播逻辑由使用者在handleMessage中实现。
 */
public class CycleViewPagerHandler extends Handler {

    protected final WeakReference<Context> mContext;

    public CycleViewPagerHandler(Context context) {
        super(Looper.getMainLooper());
        mContext = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}

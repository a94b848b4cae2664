/*
 * Shows a toast-style view for a chosen number of seconds by adding it straight to the
 * WindowManager rather than calling Toast.show, so the duration is not limited to Toast's two
 * fixed lengths. The factory methods build a platform Toast only to borrow its view and gravity.
 * init turns these into window LayoutParams, show adds the view and schedules cancel through
 * TaskUtil after time seconds, and cancel removes it.
 */
package com.prirator.android.mt.teacher.view.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.prirator.android.components.mt.sdk.util.TaskUtil;

import java.util.concurrent.TimeUnit;

/**
 * 自定义位置的Toast，依赖WindowManager实现
 * 
 */
public class FreedomToast {
    private WindowManager wdm;
    private WindowManager.LayoutParams params;
    private long time;
    private View mView;

    @SuppressWarnings("deprecation")
    private FreedomToast(Context context, String message, long time,
            int gravity) {
        wdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The text toast's own view is reused, so the message gets the platform's standard toast
        // look.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        init(time, toast);
    }

    private FreedomToast(Context context, View message, long time, int gravity) {
        wdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Toast toast = new Toast(context);
        toast.setGravity(gravity, 0, 0);
        toast.setView(message);
        init(time, toast);
    }

    /**
     * 初始化WindowManager的LayoutParams和显示时间
     */
    private void init(long time, Toast systemToast) {
        mView = systemToast.getView();
        params = new WindowManager.LayoutParams();
        params.gravity = systemToast.getGravity();
        // When the gravity fills horizontally or vertically, a weight of 1 lets the window stretch
        // that way; other gravities leave the weights at 0 and the window wraps its content.
        if ((systemToast.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            params.horizontalWeight = 1.0f;
        }
        if ((systemToast.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            params.verticalWeight = 1.0f;
        }
        params.height = params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        systemToast.getView().getAnimation();
        params.windowAnimations = -1;

        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("Toast");
        // The window keeps the screen on while shown and takes neither touches nor focus, so input
        // keeps going to the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Read by show as a count of seconds.
        this.time = time;
    }

    public static FreedomToast makeText(Context context, String message,
            int time, int gravity) {
        FreedomToast ft = new FreedomToast(context, message, time, gravity);
        return ft;
    }

    public static FreedomToast makeView(Context context, View message,
            int time, int gravity) {
        FreedomToast ft = new FreedomToast(context, message, time, gravity);
        return ft;
    }

    /**
     * 显示toast，使用TaskUtil提交一个任务到线程池，指定time秒后执行cancel
     */
    public void show() {
        wdm.addView(mView, params);
        // For example, makeText(context, "Saved", 5, Gravity.CENTER).show() removes the view five
        // seconds later.
        TaskUtil.schedule(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        }, time, TimeUnit.SECONDS);
    }

    public void cancel() {
        try {
            // Exceptions are swallowed, so calling cancel when the view is not attached, such as
            // the scheduled call after an earlier manual cancel, does nothing.
            wdm.removeView(mView);
        } catch (Throwable tr) {
        }
    }

}

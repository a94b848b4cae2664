/*
 * Singleton stack of live activities, oldest first, guarded by the instance monitor. Each activity
 * is pushed once and can be removed without being finished. The pop methods and removeAllActivity
 * take the chosen activities out of the list while synchronized, then call finish outside the lock
 * on a separate list. The stack is therefore already updated when finish runs, and a
 * removeActivity call made while an activity finishes finds nothing left to remove.
 */
package com.prirator.android.mt.teacher.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用内的页面栈。
 * <p>
 * 基类页面在 onCreate 中 addActivity、在 onDestroy 中 removeActivity，栈顶即最后打开且仍存活的页面。
 * pop 系列方法先把要关闭的页面移出栈再 finish，所以调用之后 getLastActivity 立即返回留下的栈顶页面。
 */
public class ActivityManager {

    private static ActivityManager instance;

    /** 栈底在前，栈顶在后 */
    private final LinkedList<Activity> activities = new LinkedList<Activity>();

    private ActivityManager() {
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still share one
     * instance.
     */
    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 页面入栈，同一实例只记录一次。
     */
    public synchronized void addActivity(Activity activity) {
        // contains compares by equals, so re-adding the same activity does not duplicate it; null
        // is ignored.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 页面出栈（不 finish）。
     */
    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 栈顶页面，栈空时为 null。
     */
    public synchronized Activity getLastActivity() {
        return activities.isEmpty() ? null : activities.getLast();
    }

    /**
     * 栈中是否有该类名（Class.getName()）的页面。
     */
    public synchronized boolean IsActivityExist(String className) {
        // Compares the full class name, so a simple name like the one from getSimpleName never
        // matches.
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭位于该类名最上面一个实例之上的所有页面，使其成为栈顶；栈中没有该页面时什么也不做。
     */
    public void popToActivity(String className) {
        List<Activity> toFinish = new ArrayList<Activity>();
        synchronized (this) {
            int index = -1;
            // Searches from the top: with stack A, B, A, C and className A the index is 2, so only
            // C is finished.
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).getClass().getName().equals(className)) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                return;
            }
            while (activities.size() > index + 1) {
                toFinish.add(activities.removeLast());
            }
        }
        finishAll(toFinish);
    }

    /**
     * 关闭除这两个类名之外的所有页面。
     */
    public void popToActivityExcept(String className, String otherClassName) {
        List<Activity> toFinish = new ArrayList<Activity>();
        synchronized (this) {
            // Walking downward means remove(i) never shifts an index still to be visited.
            for (int i = activities.size() - 1; i >= 0; i--) {
                String name = activities.get(i).getClass().getName();
                if (!name.equals(className) && !name.equals(otherClassName)) {
                    toFinish.add(activities.remove(i));
                }
            }
        }
        finishAll(toFinish);
    }

    /**
     * 关闭全部页面并清空栈。
     */
    public void removeAllActivity() {
        List<Activity> toFinish;
        synchronized (this) {
            toFinish = new ArrayList<Activity>(activities);
            activities.clear();
        }
        finishAll(toFinish);
    }

    /**
     * 退出应用界面：关闭全部页面（后台服务进程不受影响）。
     */
    public void exit() {
        removeAllActivity();
    }

    /**
     * Skips activities already finishing, so a page closing on its own is not finished twice.
     */
    private static void finishAll(List<Activity> list) {
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

/*
 * Each method's constructor counts as one trigger and starts or extends a debounce, so calling a
 * method is itself the event. The returned object needs no further calls.
 */
package com.prirator.android.mt.teacher.util.postevent;

/**
 * 其他模块类似处理逻辑可以按照下列场景继续添加
 * 【注意】需要同时加上点击的过滤
 */
public class RunnableFactory {
    /**创建表扬特殊场景线程处理*/
    public static ExpressRunnable createExpressRunnable(Runnable runnable) {
        return new ExpressRunnable(runnable);
    }
    /**创建表扬数量监听线程处理*/
    public static ExpressCountRunnable createExpressCountRunnable(Runnable runnable) {
        return new ExpressCountRunnable(runnable);
    }

    /**创建微应用参与度统计数量监听线程处理*/
    public static HtmlAppCountRunnable createHtmlAppCountRunnable(Runnable runnable) {
        return new HtmlAppCountRunnable(runnable);
    }

}

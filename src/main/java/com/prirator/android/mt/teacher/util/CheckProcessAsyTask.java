/*
 * Runs ActivityUtil.isRunInBack on a worker thread and hands the boolean to an optional listener
 * in onPostExecute, on the main thread. The listener is read only when the task finishes, so it
 * must be set before then.
 */
package com.prirator.android.mt.teacher.util;

import android.os.AsyncTask;

import com.prirator.android.mt.teacher.MTApplication;

/**
 * 在后台线程检查应用是否在后台，结果在主线程交给监听器。execute 的参数不使用。
 */
public class CheckProcessAsyTask extends AsyncTask<String, Void, Boolean> {

    /**
     * 检查结果监听。
     */
    public interface IProcessCheckFinishedListener {
        /**
         * @param inBackground 应用是否在后台
         */
        void onProcessCheckFinished(boolean inBackground);
    }

    private IProcessCheckFinishedListener listener;

    public void setProcessCheckFinishedListener(IProcessCheckFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return ActivityUtil.isRunInBack(MTApplication.getContext());
    }

    @Override
    protected void onPostExecute(Boolean inBackground) {
        if (listener != null) {
            // A null result is reported as false, meaning not in the background.
            listener.onProcessCheckFinished(inBackground != null && inBackground);
        }
    }
}

/*
 * Shows a confirmation by filling the one static AlertOptions and starting AlertActivity, which
 * reads them back through getOptions. Every public alert method ends in one of two writers, the
 * single-button alertOk or the seven-argument alertOKAndCancel. Each writer sets all eight fields
 * before starting the activity, so no value from an earlier alert carries into the next. Because
 * the options are shared, a second alert raised before the first activity reads them replaces the
 * first alert's title, buttons and callback.
 */
package com.prirator.android.mt.teacher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AlertActivity;

/**
 * 确认提示：以 {@link AlertActivity} 显示一个标题和一或两个按钮，按钮点击时回调 {@link AlertCallback}。
 * <p>
 * 与 {@link AlertInfoUtil} 一样，提示内容放在一个共享的 {@link AlertOptions} 里，
 * AlertActivity 通过 {@link #getOptions()} 读取；每次提示都会重写全部选项。
 */
public class AlertUtil {

    /**
     * One instance for the whole process; it holds the caller's callback, and whatever that
     * callback references, until the next alert replaces it or clear runs.
     */
    private static final AlertOptions options = new AlertOptions();

    private AlertUtil() {
    }

    // ---------------------------------------------------------------- 单按钮

    /**
     * 只有“确定”按钮的提示，back 键可关闭（不回调）。
     */
    public static void alertOk(Context context, String title, AlertCallback callback) {
        alertOk(context, title, true, callback);
    }

    /**
     * 只有“确定”按钮的提示。
     *
     * @param onBackExit back 键是否关闭提示（关闭时不回调）
     */
    public static void alertOk(Context context, String title, boolean onBackExit, AlertCallback callback) {
        options.setSingleAction(true);
        options.setTitle(title);
        options.setOkText(getString(R.string.dialog_text_sure));
        // Cancel text is nulled so a label from a previous two-button alert does not remain.
        options.setCancelText(null);
        options.setOkOnRight(true);
        options.setOnBackExit(onBackExit);
        options.setCallback(callback);
        // Data is nulled so a callback cannot read an earlier alert's data through
        // getOptions().getData().
        options.setData(null);
        alert(context);
    }

    // ---------------------------------------------------------------- 两个按钮

    /**
     * “确定”与“取消”两个按钮的提示，确定在右。
     */
    public static void alertOKAndCancel(Context context, String title, AlertCallback callback) {
        // Passes null data, which the full method stores, so getData returns null for this alert.
        alertOKAndCancel(context, title, callback, null);
    }

    /**
     * “确定”与“取消”两个按钮的提示，确定在右；data 随提示保存，回调中可用
     * {@code getOptions().getData()} 取回。
     */
    public static void alertOKAndCancel(Context context, String title, AlertCallback callback, Object data) {
        alertOKAndCancel(context, title, getString(R.string.dialog_text_sure),
                getString(R.string.dialog_text_cancel), true, callback, data);
    }

    /**
     * 自定义按钮文字的两按钮提示。
     *
     * @param okText     确认按钮文字
     * @param cancelText 取消按钮文字
     * @param okOnRight  确认按钮是否在右边
     */
    public static void alertOKAndCancel(Context context, String title, String okText, String cancelText,
                                        boolean okOnRight, AlertCallback callback, Object data) {
        options.setSingleAction(false);
        options.setTitle(title);
        options.setOkText(okText);
        options.setCancelText(cancelText);
        options.setOkOnRight(okOnRight);
        // The back key always closes two-button alerts; only alertOk lets the caller turn that
        // off.
        options.setOnBackExit(true);
        options.setCallback(callback);
        options.setData(data);
        alert(context);
    }

    /**
     * “返回”与“取消”两个按钮的提示（如放弃编辑、离开页面前的确认），点“返回”回调 onOKClicked。
     */
    public static void alertBackAndCancel(Activity activity, String title, AlertCallback callback) {
        // The back label goes in the OK slot, so onOKClicked in the callback means the user chose
        // to go back.
        alertOKAndCancel(activity, title, getString(R.string.util_alert_back),
                getString(R.string.dialog_text_cancel), true, callback, null);
    }

    private static String getString(int resId) {
        // Strings come from the application context, so they resolve whatever kind of context the
        // caller passed.
        return MTApplication.getContext().getString(resId);
    }

    private static void alert(Context context) {
        Intent intent = new Intent(context, AlertActivity.class);
        // A context that is not an Activity has no task to join, so starting an activity from it
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Fade-in replaces the default enter animation, and exit 0 gives the current page no exit
        // animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.activity_fade_in, 0);
        }
    }

    public static AlertOptions getOptions() {
        return options;
    }

    /**
     * 当前提示的内容。默认确认按钮在右、back 键可关闭。
     */
    public static class AlertOptions {
        private AlertCallback callback;
        private String title;
        private boolean singleAction;
        private String okText;
        private String cancelText;
        private boolean okOnRight = true;
        private boolean onBackExit = true;
        private Object data;

        public AlertCallback getCallback() {
            return callback;
        }

        public void setCallback(AlertCallback callback) {
            this.callback = callback;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isSingleAction() {
            return singleAction;
        }

        public void setSingleAction(boolean singleAction) {
            this.singleAction = singleAction;
        }

        public String getOkText() {
            return okText;
        }

        public void setOkText(String okText) {
            this.okText = okText;
        }

        public String getCancelText() {
            return cancelText;
        }

        public void setCancelText(String cancelText) {
            this.cancelText = cancelText;
        }

        public boolean isOkOnRight() {
            return okOnRight;
        }

        public void setOkOnRight(boolean okOnRight) {
            this.okOnRight = okOnRight;
        }

        public boolean isOnBackExit() {
            return onBackExit;
        }

        public void setOnBackExit(boolean onBackExit) {
            this.onBackExit = onBackExit;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        /**
         * 提示关闭后清除内容，不再持有回调；onBackExit 保持不变。
         */
        public void clear() {
            // onBackExit is left as it is, keeping the last alert's value until the next alert
            // method overwrites it, which every one does.
            callback = null;
            title = null;
            singleAction = false;
            okText = null;
            cancelText = null;
            okOnRight = true;
            data = null;
        }
    }

    /**
     * 按钮回调。
     */
    public interface AlertCallback {
        void onOKClicked();

        void onCancelClicked();
    }
}

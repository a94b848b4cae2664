package com.prirator.android.mt.teacher.util;

import android.content.Context;
import android.content.Intent;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AlertInfoActivity;

/**
 * 提示的辅助类 提供了两个工具方法：显示只有一个操作的提示 显示只有OK和Cancel的提供
 * <P>
 * 可以提供options片段，提供提示的内容，
 * 当确认或者取消按钮点击的时候，提供回调操作 以下四个不需要下面参数的
 *
 * @see #alertOk(Context, String, String, AlertCallback)
 * @see #alertOk(Context, String, String, String[] contents, AlertCallback)
 * @see #alertOKAndCancel(Context, String, String, AlertCallback)
 * @see #alertOKAndCancel(Context, String, String, String[] contents, AlertCallback)
 */
public class AlertInfoUtil {

    /**
     * A single instance reused by every alert; the activity reads it through getOptions.
     */
    private static final AlertInfoOptions options = new AlertInfoOptions();

    private AlertInfoUtil() {
    }

    public static void alertOk(Context context, String title, String subTitle, AlertCallback callback) {
        alertOk(context, title, subTitle, null, callback, null);
    }

    /**
     * @param context
     * @param title
     * @param subTitle
     * @param contents 内容数组不能超过4行。 当参数为空或不足3行的时候，
     *                 会进行处理，避免错位。<br />
     *                 PS：若在重用时，尽量不要将该值为空，则会继续使用上次的内容显示 显示时，即使内容为空，也会显示3行
     * @param callback
     */
    public static void alertOk(Context context, String title, String subTitle, String[] contents, AlertCallback callback) {
        alertOk(context, title, subTitle, contents, callback, null);
    }

    /**
     * @param context
     * @param title
     * @param subTitle
     * @param contents 内容数组不能超过3行。 当参数为空或不足3行的时候，
     *                 会进行处理，若在重用时，尽量不要将该值为空，则会继续使用上次的内容
     * @param onBackExit 是否响应 back 键退出提示 默认为 true<br /> 退出后，返回的是 AlertCallback#onOKClicked()
     * @param callback
     */
    public static void alertOk(Context context, String title, String subTitle, String[] contents, boolean onBackExit, AlertCallback callback) {
        alertOk(context, title, subTitle, contents, onBackExit, callback, null);
    }

    public static void alertOk(
            Context context, String title, String subtitle, String[] contents, AlertCallback callback, Object data) {
        // Uses the localized "sure" text for OK, with OK on the right and back-key exit enabled.
        alertOk(context, title, subtitle, contents, MTApplication.getContext().getString(R.string.dialog_text_sure),
                callback, data);
    }

    public static void alertOk(Context context, String title, String subtitle, String[] contents, boolean onBackExit, AlertCallback callback, Object data) {
        alertOk(context, title, subtitle, contents, MTApplication.getContext().getString(R.string.dialog_text_sure), true,
                onBackExit, callback, data);
    }

    public static void alertOk(
            Context context,
            String title,
            String subTitle,
            String[] contents,
            String okText,
            AlertCallback callback,
            Object data) {
        alertOk(context, title, subTitle, contents, okText, true, true, callback, data);
    }

    /**
     * 仅仅一个选择按钮功能时，应该在onOkClicked()时，触发callback的onOKClicked()
     *
     * @param context
     * @param title
     * @param subTitle
     * @param contents 内容数组不能超过3行。 当参数为空或不足3行的时候，
     *                 会进行处理，若在重用时，尽量不要将该值为空，则会继续使用上次的内容 显示时，即使内容为空，也会显示3行
     * @param okText   按钮的显示文字
     * @param callback
     * @param data
     * @param onBackExit 是否响应 back 键退出提示 默认为 true<br /> 退出后，返回的是
     *                   AlertCallback#onOKClicked()
     */
    public static void alertOk(
            Context context,
            String title,
            String subTitle,
            String[] contents,
            String okText,
            boolean onBackExit,
            AlertCallback callback,
            Object data) {
        alertOk(context, title, subTitle, contents, okText, true, onBackExit, callback, data);
    }

    /**
     * @param context
     * @param title
     * @param subTitle
     * @param contents 内容数组不能超过3行。 当参数为空或不足3行的时候，
     *                 会进行处理，若在重用时，尽量不要将该值为空，则会继续使用上次的内容 显示时，即使内容为空，也会显示3行
     * @param okText   按钮的显示文字
     * @param okOnRight OK按钮和不存在的Cancel按钮，是否在右边。 指显示Ok按钮在屏幕的什么位置
     * @param callback
     * @param data
     * @param onBackExit 是否响应 back 键退出提示 默认为 true<br /> 退出后，返回的是
     *                   AlertCallback#onOKClicked()
     */
    public static void alertOk(
            Context context,
            String title,
            String subTitle,
            String[] contents,
            String okText,
            boolean okOnRight,
            boolean onBackExit,
            AlertCallback callback,
            Object data) {
        // Shared state is written field by field; every field is set on each call so nothing from
        // an earlier alert remains except cancelText, which single-action alerts leave as is.
        options.setIsSingleAction(true);
        options.setTitle(title);
        options.setSubtitle(subTitle);
        setLines(contents);
        options.setOkText(okText);
        options.setCallback(callback);
        options.setData(data);
        options.setOkOnRight(okOnRight);
        options.setOnBackExit(onBackExit);
        // The activity is started after every option is set, since it reads them from the shared
        // object.
        alert(context);
    }

    public static void alertOKAndCancel(Context context, String title, String subTitle, AlertCallback callback) {
        alertOKAndCancel(context, title, subTitle, null, callback, null);
    }

    /**
     * @param context
     * @param title
     * @param subTitle
     * @param contents 内容数组不能超过3行。 当参数为空或不足3行的时候，
     *                 会进行处理，若在重用时，尽量不要将该值为空，则会继续使用上次的内容 显示时，即使内容为空，也会显示3行
     * @param callback
     */
    public static void alertOKAndCancel(
            Context context, String title, String subTitle, String[] contents, AlertCallback callback) {
        alertOKAndCancel(context, title, subTitle, contents, callback, null);
    }

    /**
     * @param context
     * @param title
     * @param subTitle
     * @param contents 内容数组不能超过3行。 当参数为空或不足3行的时候，
     *                 会进行处理，若在重用时，尽量不要将该值为空，则会继续使用上次的内容
     * @param onBackExit 是否响应 back 键退出提示 默认为 true<br /> 退出后，返回的是
     *                   AlertCallback#onCancelClicked()
     * @param callback
     */
    public static void alertOKAndCancel(
            Context context, String title, String subTitle, String[] contents, boolean onBackExit, AlertCallback callback) {
        alertOKAndCancel(context, title, subTitle, contents, onBackExit, callback, null);
    }

    /**
     * @param context
     * @param title
     * @param subTitle
     * @param contents 内容数组不能超过3行。 当参数为空或不足3行的时候，
     *                 会进行处理，若在重用时，尽量不要将该值为空，则会继续使用上次的内容 显示时，即使内容为空，也会显示3行
     * @param callback
     * @param data
     */
    public static void alertOKAndCancel(
            Context context,
            String title,
            String subTitle,
            String[] contents,
            AlertCallback callback,
            Object data) {
        // OK and Cancel texts come from localized resources; OK is on the right and back-key exit
        // is enabled.
        alertOKAndCancel(
                context,
                title,
                subTitle,
                contents,
                MTApplication.getContext().getString(R.string.dialog_text_sure),
                MTApplication.getContext().getString(R.string.dialog_text_cancel),
                true,
                true,
                callback,
                data);
    }

    /**
     * @param context
     * @param title
     * @param subTitle
     * @param contents 内容数组不能超过3行。 当参数为空或不足3行的时候，
     *                 会进行处理，若在重用时，尽量不要将该值为空，则会继续使用上次的内容
     * @param callback
     * @param data
     * @param onBackExit 是否响应 back 键退出提示 默认为 true<br /> 退出后，返回的是
     *                   AlertCallback#onCancelClicked()
     */
    public static void alertOKAndCancel(
            Context context,
            String title,
            String subTitle,
            String[] contents,
            boolean onBackExit,
            AlertCallback callback,
            Object data) {
        alertOKAndCancel(
                context,
                title,
                subTitle,
                contents,
                MTApplication.getContext().getString(R.string.dialog_text_sure),
                MTApplication.getContext().getString(R.string.dialog_text_cancel),
                true,
                onBackExit,
                callback,
                data);
    }


    /**
     * @param context
     * @param title
     * @param subTitle
     * @param contents 内容数组不能超过3行。 当参数为空或不足3行的时候，会进行处理，避免错位
     * @param okText
     * @param cancelText
     * @param okOnRight OK按钮和Cancel按钮，是否在右边。 指显示Ok按钮在屏幕的什么位置
     * @param callback
     * @param data
     */
    public static void alertOKAndCancel(
            Context context,
            String title,
            String subTitle,
            String[] contents,
            String okText,
            String cancelText,
            boolean okOnRight,
            AlertCallback callback,
            Object data) {
        alertOKAndCancel(context, title, subTitle, contents, okText, cancelText, okOnRight, true, callback, data);
    }

    /**
     * @param context
     * @param title
     * @param subTitle
     * @param contents 内容数组不能超过3行。 当参数为空或不足3行的时候，会进行处理，避免错位
     * @param okText
     * @param cancelText
     * @param okOnRight OK按钮和Cancel按钮，是否在右边。 指显示Ok按钮在屏幕的什么位置
     * @param onBackExit 是否响应 back 键退出提示 默认为 true<br /> 退出后，返回的是
     *                   AlertCallback#onCancelClicked()
     * @param callback
     * @param data
     */
    public static void alertOKAndCancel(
            Context context,
            String title,
            String subTitle,
            String[] contents,
            String okText,
            String cancelText,
            boolean okOnRight,
            boolean onBackExit,
            AlertCallback callback,
            Object data) {
        // Marks two buttons, so the activity shows a Cancel button using cancelText.
        options.setIsSingleAction(false);
        options.setTitle(title);
        options.setSubtitle(subTitle);
        setLines(contents);
        options.setOkText(okText);
        options.setCancelText(cancelText);
        options.setOkOnRight(okOnRight);
        options.setCallback(callback);
        options.setData(data);
        options.setOnBackExit(onBackExit);
        alert(context);
    }

    /**
     * Allows up to 4 entries despite the message saying 3, and shows the first three; missing
     * lines, and all three when there are no contents, are empty rather than left from an
     * earlier alert.
     */
    private static void setLines(String[] contents) {
        int line = contents == null ? 0 : contents.length;
        if (line > 4) {
            throw new IllegalArgumentException("the maximum of array of contents must be 3");
        }
        options.setFirstLine(line > 0 ? contents[0] : "");
        options.setSecondLine(line > 1 ? contents[1] : "");
        options.setThirdLine(line > 2 ? contents[2] : "");
    }

    private static void alert(Context context) {
        Intent intent = new Intent();
        // Starting with a non-activity context may require a new-task flag, which this intent does
        // not set.
        intent.setClass(context, AlertInfoActivity.class);
        context.startActivity(intent);
    }

    public static AlertInfoOptions getOptions() {
        return options;
    }

    /**
     * Mutable state for the single shared alert; the defaults put OK on the right and let the back
     * key close the alert.
     */
    public static class AlertInfoOptions {
        private AlertCallback callback;

        private String title;

        private boolean isSingleAction;

        private String okText;

        private String cancelText;

        private boolean okOnRight = true;

        private boolean onBackExit = true;

        private Object data;

        private String subtitle;

        private String firstLine;

        private String secondLine;

        private String thirdLine;

        public AlertCallback getCallback() {
            return callback;
        }

        public void setCallback(AlertCallback callback) {
            this.callback = callback;
        }

        public String getTitle() {
            return title;
        }

        public boolean isOnBackExit() {
            return onBackExit;
        }

        public void setOnBackExit(boolean onBackExit) {
            this.onBackExit = onBackExit;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isSingleAction() {
            return isSingleAction;
        }

        public void setIsSingleAction(boolean isSingleAction) {
            this.isSingleAction = isSingleAction;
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

        /**
         * Unchecked cast to whatever type the caller expects; a wrong type fails only where the
         * value is used.
         */
        @SuppressWarnings("unchecked")
        public <T> T getData() {
            return (T) data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getFirstLine() {
            return firstLine;
        }

        public void setFirstLine(String firstLine) {
            this.firstLine = firstLine;
        }

        public String getSecondLine() {
            return secondLine;
        }

        public void setSecondLine(String secondLine) {
            this.secondLine = secondLine;
        }

        public String getThirdLine() {
            return thirdLine;
        }

        public void setThirdLine(String thirdLine) {
            this.thirdLine = thirdLine;
        }

        /**
         * Restores defaults except onBackExit, which keeps its last value.
         */
        public void clear() {
            this.callback = null;
            this.title = null;
            this.isSingleAction = false;
            this.okText = null;
            this.cancelText = null;
            this.okOnRight = true;
            this.data = null;
            this.subtitle = null;
            this.firstLine = null;
            this.secondLine = null;
            this.thirdLine = null;
        }
    }

    public interface AlertCallback {
        void onOKClicked();

        void onCancelClicked();
    }
}

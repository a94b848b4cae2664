/*
 * Shows a spinner-style indeterminate progress dialog whose message falls back to the
 * vw_please_wait string when the text is null or empty; the one-argument constructor passes null,
 * so it always shows that default.
 */
package com.prirator.android.mt.teacher.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.prirator.android.mt.teacher.R;

/**
 * 应用统一的转圈等待对话框；不给文字（或给空串）时显示默认的“请稍候”。
 */
public class SFProgressDialog extends ProgressDialog {

    public SFProgressDialog(Context context) {
        this(context, null);
    }

    public SFProgressDialog(Context context, String message) {
        super(context);
        setIndeterminate(true);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.vw_please_wait) : message);
    }
}

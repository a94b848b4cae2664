/*
 * Turns a scan result passed in a Bundle into calls on a ResultCallBack. initData reads four
 * extras, each with a default, and processData dispatches on the scan type. Type 0 always reports
 * an exception. Types 2, 4, 501 and 502 report success or an exception depending on the result
 * flag. Type 500 shows a highlighted default password only when the result is true and the
 * password is non-empty. Any other type triggers no callback. getSpannableText puts the password
 * into a notice string and styles its first occurrence.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;

import org.apache.commons.lang.StringUtils;

public class ScanResultBiz {
    /**
     * Receives every outcome, so it must be non-null.
     */
    private ResultCallBack mCallBack;

    public ScanResultBiz(ResultCallBack callBack) {
        mCallBack = callBack;
    }

    public void initData(Bundle bundle) {
        if (bundle != null) {
            int scanType = bundle.getInt("scan_type", 0);
            String scanValue = bundle.getString("scan_value", "");
            String defaultPwd = bundle.getString("scan_default_pwd", "");
            boolean result = bundle.getBoolean("scan_result", false);
            processData(scanType, scanValue, defaultPwd, result);
        } else {
            // A missing bundle is reported with the generic "scan failed" text instead of a scan
            // value.
            mCallBack.showResultException(MTApplication.getContext().getString(R.string.scan_qrcode_failed));
        }
    }

    private void processData(int type, String value, String defaultPwd, boolean result) {
        switch (type) {
            case 0://出现异常
                // For type 0 the scan value itself is used as the error message.
                mCallBack.showResultException(value);
                break;
            case 2://网页内容
            case 502://确认创建“左右亲”会话绑定成功
                if (result) {
                    mCallBack.showResultSuccess(value);
                } else {
                    mCallBack.showResultException(value);
                }
                break;
            case 4://处理结果
                if (result) {
                    mCallBack.showResultSuccess(value);
                } else {
                    mCallBack.showResultException(value);
                }
                break;
            case 500://账号信息
                if (result) {
                    // A successful type 500 scan with an empty password calls nothing at all.
                    if (StringUtils.isNotEmpty(defaultPwd)) {
                        mCallBack.showDefaultPwd(getSpannableText(defaultPwd));
                    }
                } else {
                    mCallBack.showResultException(value);
                }
                break;
            case 501://会话绑定 等待学生确认
                if (result) {
                    mCallBack.showResultSuccess(value);
                } else {
                    mCallBack.showResultException(value);
                }
                break;
        }
    }

    public SpannableStringBuilder getSpannableText(String tempPwd) {
        Context context = MTApplication.getContext();
        // The password is passed as the format argument of the notice string resource.
        String result = context.getString(R.string.qrcode_scanner_notice, tempPwd);
        SpannableStringBuilder builder = new SpannableStringBuilder(result);
        // Styling is added only when the password is non-empty and appears in the formatted text;
        // otherwise plain text is returned.
        if (!StringUtils.isEmpty(tempPwd) && result.contains(tempPwd)) {
            // Spans only the first occurrence; for example, with text "pwd: ab12" and password
            // "ab12", start is 5 and end is 9.
            int start = result.indexOf(tempPwd);
            int end = start + tempPwd.length();
            int textSize = (int) context.getResources().getDimension(R.dimen.text_size_16);
            ColorStateList defalut = null;
            // API 23 and above use the theme-aware getColorStateList overload and older versions
            // the one-argument form; both build the same span.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                defalut = context.getResources().getColorStateList(R.color.task_check_text,
                        context.getTheme());
                // Style 1 is bold and the size is the dimension in pixels;
                // SPAN_EXCLUSIVE_INCLUSIVE makes text typed at the span's end take the same style.
                builder.setSpan(new TextAppearanceSpan("default", 1, textSize, defalut,
                                null), start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                defalut = context.getResources().getColorStateList(R.color.task_check_text);
                builder.setSpan(new TextAppearanceSpan("default", 1, textSize, defalut,
                                null), start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Implemented by the screen showing the scan result; exactly one of these methods runs per
     * handled scan type.
     */
    public interface ResultCallBack {

        void showDefaultPwd(SpannableStringBuilder text);

        void showResultException(String errorMsg);

        void showResultSuccess(String resultValue);
    }
}

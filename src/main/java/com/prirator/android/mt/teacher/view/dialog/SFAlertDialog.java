/*
 * A centered white alert built in code. buildView creates the title, the content, a two-button row
 * and a single OK button all at once, and setDialogTheme only switches their visibility. Each
 * button click dismisses the dialog and calls the matching SFAlertDialogListener method with the
 * stored tag. Because the views exist from construction, the setters work before or after show().
 */
package com.prirator.android.mt.teacher.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

/**
 * 应用统一的提示对话框。
 * 主题：有无标题 × 一个按钮（确定，回调singleOk）或两个按钮（取消/确定，回调clickCancel/clickOk）。
 * 按钮文字在show()前后都可以修改；tag随回调一起交回，用来区分同一监听者的多个对话框。
 */
public class SFAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Title visibility follows the HAS_TITLE themes, and the ONE themes show the single OK button
     * in place of the cancel/OK row.
     */
    public enum MTDIALOG_THEME {
        /** 无标题，一个按钮 */
        NO_TITLE_ONE,
        /** 无标题，两个按钮 */
        NO_TITLE_TWO,
        /** 有标题，一个按钮 */
        HAS_TITLE_ONE,
        /** 有标题，两个按钮 */
        HAS_TITLE_TWO
    }

    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mCancelTv;
    private TextView mOkTv;
    private TextView mSingleOkTv;
    private View mButtonDivider;
    private LinearLayout mTwoButtonLl;

    private MTDIALOG_THEME mTheme;
    /**
     * Passed back unchanged with every callback; defaults to 0.
     */
    private int mTag = 0;
    private SFAlertDialogListener mListener;

    /**
     * 无标题或有标题（标题稍后setTitle）的对话框
     */
    public SFAlertDialog(Context context, String content, MTDIALOG_THEME theme) {
        super(context);
        // buildView must run first because setContent and setDialogTheme write into the views it
        // creates.
        buildView(context);
        setContent(content);
        setDialogTheme(theme);
    }

    /**
     * 有标题、两个按钮的对话框
     */
    public SFAlertDialog(Context context, String title, String content) {
        super(context);
        buildView(context);
        setTitle(title);
        setContent(content);
        // This constructor always uses HAS_TITLE_TWO.
        setDialogTheme(MTDIALOG_THEME.HAS_TITLE_TWO);
    }

    /**
     * 只有一个“确定”按钮的提示
     */
    public static void showDialogMsg(Context context, int msgResId) {
        showDialogMsg(context, context.getString(msgResId));
    }

    /**
     * 只有一个“确定”按钮的提示
     */
    public static void showDialogMsg(Context context, String msg) {
        SFAlertDialog dialog = new SFAlertDialog(context, msg, MTDIALOG_THEME.NO_TITLE_ONE);
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void buildView(Context context) {
        // Window preparation must come before setContentView below, because requesting no title
        // after content is set fails.
        DialogViews.prepareWindow(this);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundDrawable(DialogViews.roundBg(context, Color.WHITE, 8));

        mTitleTv = DialogViews.text(context, 17, DialogViews.COLOR_TITLE);
        mTitleTv.setTypeface(Typeface.DEFAULT_BOLD);
        // The title has no bottom padding, so the content's top padding provides the gap below it.
        mTitleTv.setPadding(DialogViews.dp(context, 20), DialogViews.dp(context, 20), DialogViews.dp(context, 20), 0);
        root.addView(mTitleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentTv = DialogViews.text(context, 15, DialogViews.COLOR_CONTENT);
        mContentTv.setMinHeight(DialogViews.dp(context, 60));
        int pad = DialogViews.dp(context, 20);
        mContentTv.setPadding(pad, pad, pad, pad);
        mContentTv.setLineSpacing(DialogViews.dp(context, 3), 1f);
        root.addView(mContentTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(DialogViews.hLine(context));

        int btnHeight = DialogViews.dp(context, 48);
        mTwoButtonLl = new LinearLayout(context);
        mTwoButtonLl.setOrientation(LinearLayout.HORIZONTAL);
        mCancelTv = DialogViews.button(context, DialogViews.COLOR_CANCEL);
        mCancelTv.setText(R.string.vw_cancel);
        mCancelTv.setOnClickListener(this);
        // Weight 1 with width 0 splits the row evenly between cancel and OK, with the 1 px divider
        // between them.
        mTwoButtonLl.addView(mCancelTv, new LinearLayout.LayoutParams(0, btnHeight, 1));
        mButtonDivider = DialogViews.vLine(context);
        mTwoButtonLl.addView(mButtonDivider);
        mOkTv = DialogViews.button(context, DialogViews.COLOR_OK);
        mOkTv.setText(R.string.vw_ok);
        mOkTv.setOnClickListener(this);
        mTwoButtonLl.addView(mOkTv, new LinearLayout.LayoutParams(0, btnHeight, 1));
        root.addView(mTwoButtonLl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnHeight));

        // A separate full-width OK view for one-button themes; it and the two-button row are both
        // always in the layout, and only one of them is visible.
        mSingleOkTv = DialogViews.button(context, DialogViews.COLOR_OK);
        mSingleOkTv.setText(R.string.vw_ok);
        mSingleOkTv.setGravity(Gravity.CENTER);
        mSingleOkTv.setOnClickListener(this);
        root.addView(mSingleOkTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnHeight));

        setContentView(root);
        // Width is set after the content, making the window 80% of the screen width.
        DialogViews.centerWidth(this, 0.8f);
    }

    public void setDialogTheme(MTDIALOG_THEME theme) {
        // A null theme falls back to NO_TITLE_TWO.
        mTheme = theme == null ? MTDIALOG_THEME.NO_TITLE_TWO : theme;
        boolean hasTitle = mTheme == MTDIALOG_THEME.HAS_TITLE_ONE || mTheme == MTDIALOG_THEME.HAS_TITLE_TWO;
        boolean oneButton = mTheme == MTDIALOG_THEME.NO_TITLE_ONE || mTheme == MTDIALOG_THEME.HAS_TITLE_ONE;
        mTitleTv.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        mTwoButtonLl.setVisibility(oneButton ? View.GONE : View.VISIBLE);
        mSingleOkTv.setVisibility(oneButton ? View.VISIBLE : View.GONE);
    }

    public MTDIALOG_THEME getDialogTheme() {
        return mTheme;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle to fill the custom title view, since the window's own title
        // was removed; the title shows only under a HAS_TITLE theme.
        mTitleTv.setText(title);
    }

    public void setContent(String content) {
        mContentTv.setText(content);
    }

    /**
     * 确定按钮文字（单按钮与双按钮主题共用）
     */
    public void setOKText(String text) {
        // Both OK views get the text, so a later theme switch keeps it.
        mOkTv.setText(text);
        mSingleOkTv.setText(text);
    }

    public void setCancelText(String text) {
        mCancelTv.setText(text);
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    public int getTag() {
        return mTag;
    }

    public void setSFAlertDialogListener(SFAlertDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener is called, and also when no listener is set.
        dismiss();
        if (mListener == null) {
            return;
        }
        if (v == mOkTv) {
            // inputStr is always null here because this dialog has no input field.
            mListener.clickOk(null, mTag);
        } else if (v == mCancelTv) {
            mListener.clickCancel(mTag);
        } else if (v == mSingleOkTv) {
            mListener.singleOk(null, mTag);
        }
    }

    /**
     * 按钮回调；inputStr为输入型对话框的输入内容，本对话框没有输入框时为null
     */
    public interface SFAlertDialogListener {
        void clickOk(String inputStr, int tag);

        void clickCancel(int tag);

        void singleOk(String inputStr, int tag);
    }
}

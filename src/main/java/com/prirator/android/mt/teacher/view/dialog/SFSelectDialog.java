/*
 * Shows a centered list dialog whose rows are rebuilt by each setSelectData call inside one white
 * rounded container created in the constructor. Tapping a row dismisses the dialog and then passes
 * the row index to the listener. Both setters return the dialog, so calls can be chained before
 * show(). The listener is read at tap time, so setListener may come before or after setSelectData.
 */
package com.prirator.android.mt.teacher.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 居中弹出的选择列表：setSelectData给出各项文字，点击某项关闭对话框并回调其位置。
 */
public class SFSelectDialog extends Dialog {

    /**
     * Kept as a field so setSelectData can replace the rows after construction.
     */
    private final LinearLayout mItemsLl;

    private SFSelectDialogListener mListener;

    public SFSelectDialog(Context context) {
        super(context);
        DialogViews.prepareWindow(this);
        mItemsLl = new LinearLayout(context);
        mItemsLl.setOrientation(LinearLayout.VERTICAL);
        mItemsLl.setBackgroundDrawable(DialogViews.roundBg(context, Color.WHITE, 8));
        setContentView(mItemsLl);
        setCanceledOnTouchOutside(true);
        DialogViews.centerWidth(this, 0.75f);
    }

    public SFSelectDialog setSelectData(String[] data) {
        Context context = getContext();
        // Clearing first makes a repeated call replace the rows instead of appending; null data
        // leaves the container empty.
        mItemsLl.removeAllViews();
        int itemHeight = DialogViews.dp(context, 50);
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                // Adds a divider only between rows, never before the first one.
                if (i > 0) {
                    mItemsLl.addView(DialogViews.hLine(context));
                }
                // Captures the index per row so each click reports its own position, starting at
                // 0.
                final int position = i;
                TextView itemTv = DialogViews.button(context, DialogViews.COLOR_TITLE);
                itemTv.setText(data[i]);
                itemTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (mListener != null) {
                            mListener.selectDialogitemClick(position);
                        }
                    }
                });
                mItemsLl.addView(itemTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            }
        }
        return this;
    }

    public SFSelectDialog setListener(SFSelectDialogListener listener) {
        mListener = listener;
        return this;
    }

    public interface SFSelectDialogListener {
        void selectDialogitemClick(int position);
    }
}

/*
 * Builds a bottom action sheet from a list of labels: one white rounded block with a button per
 * label, divider lines between them, and a separate cancel button below a gap. Tapping a label
 * dismisses the dialog and then reports that label's index to the listener, if one is set. Cancel
 * and outside taps only dismiss. The click handlers read the listener field when they fire, so
 * setOnItemSelectedListener may be called at any time before a tap.
 */
package com.prirator.android.mt.teacher.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的操作列表（如“拍照”“从相册选择”），下方带“取消”。
 * 点击某一项先关闭对话框再回调onItemSelected(位置)。
 */
public class SFListDialog extends Dialog {

    private SFListDialogItemSelected mListener;

    /**
     * Holds a copy of the caller's labels taken in the constructor, so later changes to the
     * caller's list do not reach the buttons already built; a null list gives a sheet with only
     * the cancel button.
     */
    private final List<String> mItems = new ArrayList<>();

    public SFListDialog(Context context, List<String> items) {
        super(context);
        if (items != null) {
            mItems.addAll(items);
        }
        buildView(context);
    }

    private void buildView(Context context) {
        DialogViews.prepareWindow(this);
        int pad = DialogViews.dp(context, 10);
        int itemHeight = DialogViews.dp(context, 50);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout itemsLl = new LinearLayout(context);
        itemsLl.setOrientation(LinearLayout.VERTICAL);
        itemsLl.setBackgroundDrawable(DialogViews.roundBg(context, Color.WHITE, 8));
        // Dividers go only between items, so three labels produce item, line, item, line, item.
        for (int i = 0; i < mItems.size(); i++) {
            if (i > 0) {
                itemsLl.addView(DialogViews.hLine(context));
            }
            // Captured per iteration so each button reports its own index; for example, the second
            // label reports 1.
            final int position = i;
            TextView itemTv = DialogViews.button(context, DialogViews.COLOR_TITLE);
            itemTv.setText(mItems.get(i));
            itemTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback means the dialog is already closing whatever
                    // the callback then does, including when no listener is set.
                    dismiss();
                    if (mListener != null) {
                        mListener.onItemSelected(position);
                    }
                }
            });
            // Every item gets the same fixed 50dp row height whatever its text length.
            itemsLl.addView(itemTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        root.addView(itemsLl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancelTv = DialogViews.button(context, DialogViews.COLOR_CANCEL);
        cancelTv.setText(R.string.vw_cancel);
        cancelTv.setBackgroundDrawable(DialogViews.roundBg(context, Color.WHITE, 8));
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        // The same 10dp padding value doubles as the gap between the item block and the cancel
        // button.
        cancelLp.topMargin = pad;
        root.addView(cancelTv, cancelLp);

        setContentView(root);
        // Lets a tap outside the sheet close it, which behaves like cancel: no callback.
        setCanceledOnTouchOutside(true);
        DialogViews.bottomFull(this);
    }

    public void setOnItemSelectedListener(SFListDialogItemSelected listener) {
        mListener = listener;
    }

    /**
     * 列表项点击回调。onItemDisabled留给不可用的列表项，本对话框的项都可用，不会回调它。
     */
    public interface SFListDialogItemSelected {
        void onItemSelected(int position);

        void onItemDisabled(int position);
    }
}

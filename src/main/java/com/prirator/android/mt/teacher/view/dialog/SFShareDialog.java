/*
 * Shows a bottom share sheet: a plain title row and two choice rows in one rounded block, with a
 * separate cancel button below. The dialog itself is the click listener for all three buttons.
 * onClick always dismisses first, then compares the tapped view by reference with the two stored
 * rows to pick the matching callback. Cancel matches neither row, so it only closes the sheet.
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

/**
 * 底部弹出的分享方式选择：微信好友（会话）或朋友圈，下方带“取消”。
 */
public class SFShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept as fields only so onClick can tell which row was tapped by comparing references.
     */
    private TextView mSessionTv;
    private TextView mCircleTv;

    private SFShareDialogItemSelected mListener;

    public SFShareDialog(Context context) {
        super(context);
        DialogViews.prepareWindow(this);
        int pad = DialogViews.dp(context, 10);
        int itemHeight = DialogViews.dp(context, 50);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        // The title is plain text with no click listener, so tapping it does nothing.
        TextView titleTv = DialogViews.text(context, 14, DialogViews.COLOR_CANCEL);
        titleTv.setText(R.string.vw_share_to);

        LinearLayout itemsLl = new LinearLayout(context);
        itemsLl.setOrientation(LinearLayout.VERTICAL);
        itemsLl.setBackgroundDrawable(DialogViews.roundBg(context, Color.WHITE, 8));
        itemsLl.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        itemsLl.addView(DialogViews.hLine(context));
        mSessionTv = DialogViews.button(context, DialogViews.COLOR_TITLE);
        mSessionTv.setText(R.string.vw_share_wechat_session);
        mSessionTv.setOnClickListener(this);
        itemsLl.addView(mSessionTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        itemsLl.addView(DialogViews.hLine(context));
        mCircleTv = DialogViews.button(context, DialogViews.COLOR_TITLE);
        mCircleTv.setText(R.string.vw_share_wechat_circle);
        mCircleTv.setOnClickListener(this);
        itemsLl.addView(mCircleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        root.addView(itemsLl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancelTv = DialogViews.button(context, DialogViews.COLOR_CANCEL);
        cancelTv.setText(R.string.vw_cancel);
        cancelTv.setBackgroundDrawable(DialogViews.roundBg(context, Color.WHITE, 8));
        // Cancel shares the dialog's onClick; it falls through both comparisons and only
        // dismisses.
        cancelTv.setOnClickListener(this);
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        cancelLp.topMargin = pad;
        root.addView(cancelTv, cancelLp);

        setContentView(root);
        setCanceledOnTouchOutside(true);
        DialogViews.bottomFull(this);
    }

    public void setOnItemSelectedListener(SFShareDialogItemSelected listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens before the null check, so every tap closes the sheet even with no
        // listener set.
        dismiss();
        if (mListener == null) {
            return;
        }
        // Uses reference equality against the stored rows; any other view, such as cancel,
        // triggers no callback.
        if (v == mSessionTv) {
            mListener.onSharedBySession();
        } else if (v == mCircleTv) {
            mListener.onSharedByCircle();
        }
    }

    public interface SFShareDialogItemSelected {
        /** 分享给微信好友 */
        void onSharedBySession();

        /** 分享到朋友圈 */
        void onSharedByCircle();
    }
}

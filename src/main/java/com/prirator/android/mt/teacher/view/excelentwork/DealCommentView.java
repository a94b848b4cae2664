/*
 * Shows a comment button under a reply whose label depends on whether the reply already has a
 * comment. setCommented stores the reply id, the existing comment text, the voice length and the
 * voice file id. A tap hands all four back unchanged to the callback. Until setCommented is called
 * the button shows the default label and a tap does nothing, because no callback is set.
 */
package com.prirator.android.mt.teacher.view.excelentwork;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

/**
 * 作业回复下方的“点评/修改点评”按钮：未点评时显示“点评”，已点评时显示“修改点评”；
 * 点击把回复id与已有的点评内容（文字、语音时长、语音文件id）交给回调，用于打开点评页。
 */
public class DealCommentView extends TextView implements View.OnClickListener {

    /**
     * Only chooses the label and is readable through isCommented; onClick sends the same data
     * either way.
     */
    private boolean mIsCommented;
    private String mAnswerId;
    private String mContent;
    private int mAudioSecond;
    private String mAudioId;
    private ClickCommentCallBack mCallBack;

    public DealCommentView(Context context) {
        super(context);
        init();
    }

    public DealCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DealCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(0xFF4CBD71);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Converts 8dp to pixels for the side padding; the top and bottom padding are half of
        // that.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, pad, pad / 2);
        setText(R.string.vw_comment);
        setOnClickListener(this);
    }

    /**
     * @param isCommented 是否已点评
     * @param answerId    回复id
     * @param content     已有的点评文字
     * @param second      已有点评语音的时长（秒）
     * @param fileId      已有点评语音的文件id
     * @param callBack    点击回调
     */
    public void setCommented(boolean isCommented, String answerId, String content, int second, String fileId,
                             ClickCommentCallBack callBack) {
        mIsCommented = isCommented;
        mAnswerId = answerId;
        mContent = content;
        mAudioSecond = second;
        mAudioId = fileId;
        mCallBack = callBack;
        // The label is the only visible change; the view's color and padding stay the same in both
        // states.
        setText(isCommented ? R.string.vw_comment_modify : R.string.vw_comment);
    }

    public boolean isCommented() {
        return mIsCommented;
    }

    @Override
    public void onClick(View v) {
        // A null callback makes the tap a no-op.
        if (mCallBack != null) {
            mCallBack.onClickComment(mAnswerId, mContent, mAudioSecond, mAudioId);
        }
    }

    public interface ClickCommentCallBack {
        void onClickComment(String answerId, String replyContent, int audioDateTime, String audioId);
    }
}

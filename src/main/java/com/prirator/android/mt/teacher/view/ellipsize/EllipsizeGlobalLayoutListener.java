/*
 * Runs once after the TextView has a width: it truncates the current text to mMaxLines lines with
 * an ellipsis when needed, then appends a colored, clickable end tag. Configure it with the
 * setters before the layout pass, because onGlobalLayout reads the fields only then. A tap on the
 * tag calls the listener with the stored message. Truncation trims characters from the end of the
 * last kept line until that line, the ellipsis and the tag fit in the padded width.
 */
package com.prirator.android.mt.teacher.view.ellipsize;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 文字末尾追加一个可点击标签（如“  查看”）的布局监听：加到TextView的ViewTreeObserver上，
 * 第一次布局后把文字截到最多maxLines行（放不下时以“…”结尾），再在末尾接上着色的标签；
 * 点击标签回调onClickSpan(视图, message)。处理一次后自行移除。原文字上的Span保留。
 */
public class EllipsizeGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Appended after truncated text; its width is reserved along with the tag's.
     */
    private static final String ELLIPSIS = "…";

    private final TextView mTextView;
    private int mMaxLines = 2;
    private String mEndTag = "";
    /**
     * Zero means no color resource is set, so the tag uses the TextView's current text color.
     */
    private int mEndTagColorId = 0;
    private String mMessage = "";
    private OnClickSpanListener mListener;

    public EllipsizeGlobalLayoutListener(TextView textView) {
        mTextView = textView;
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = Math.max(1, maxLines);
    }

    public void setEndTag(String endTag) {
        mEndTag = endTag == null ? "" : endTag;
    }

    public void setEndTagColorId(int colorId) {
        mEndTagColorId = colorId;
    }

    /**
     * 点击标签时原样交回的内容
     */
    public void setMessage(String message) {
        mMessage = message == null ? "" : message;
    }

    public void setEndTagClickListener(OnClickSpanListener listener) {
        mListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        // Returns while the view has no usable width and leaves the listener registered, so it
        // retries on the next layout pass.
        int available = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
        if (available <= 0) {
            return;
        }
        // Removal happens only once a width is known, so the setText below, which causes another
        // layout, does not run this again.
        mTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        CharSequence text = mTextView.getText();
        TextPaint paint = mTextView.getPaint();
        Layout layout = mTextView.getLayout();
        float tagWidth = paint.measureText(mEndTag);

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // With no Layout the text is not truncated and only the tag is appended.
        int lineCount = layout == null ? 1 : layout.getLineCount();
        if (layout != null && lineCount > mMaxLines) {
            // 截到第maxLines行末尾，并给“…”和标签让出位置
            int end = layout.getLineEnd(mMaxLines - 1);
            int lineStart = layout.getLineStart(mMaxLines - 1);
            // Width left on that line for text once the tag and ellipsis are reserved.
            float room = available - tagWidth - paint.measureText(ELLIPSIS);
            // Drops one character at a time, measuring only the last kept line, until it fits or
            // becomes empty.
            while (end > lineStart && paint.measureText(text, lineStart, end) > room) {
                end--;
            }
            // Strips trailing line breaks so the ellipsis stays on the same line instead of
            // starting a new one.
            while (end > 0 && (text.charAt(end - 1) == '\n')) {
                end--;
            }
            builder = new SpannableStringBuilder(text.subSequence(0, end));
            builder.append(ELLIPSIS);
        } else if (layout != null) {
            // 不超行时，若最后一行放不下标签则同样截断，保证标签不单独掉到新的一行之外
            int last = lineCount - 1;
            float lastWidth = layout.getLineWidth(last);
            // Trims only when the text fills exactly mMaxLines lines and the tag would not fit
            // beside the last line; with fewer lines the tag may wrap onto a new line within the
            // limit.
            if (lineCount == mMaxLines && lastWidth + tagWidth > available) {
                int lineStart = layout.getLineStart(last);
                int end = layout.getLineEnd(last);
                float room = available - tagWidth - paint.measureText(ELLIPSIS);
                while (end > lineStart && paint.measureText(text, lineStart, end) > room) {
                    end--;
                }
                builder = new SpannableStringBuilder(text.subSequence(0, end));
                builder.append(ELLIPSIS);
            }
        }

        // With an empty tag no span or movement method is added, but any truncation above still
        // applies.
        if (mEndTag.length() > 0) {
            int start = builder.length();
            builder.append(mEndTag);
            // The color is resolved once here and reused every time the span redraws.
            final int color = mEndTagColorId != 0
                    ? ContextCompat.getColor(mTextView.getContext(), mEndTagColorId)
                    : mTextView.getCurrentTextColor();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mListener != null) {
                        mListener.onClickSpan(widget, mMessage);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what delivers taps to the ClickableSpan; the transparent
            // highlight hides the tap highlight.
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
            mTextView.setHighlightColor(Color.TRANSPARENT);
        }
        mTextView.setText(builder);
    }

    public interface OnClickSpanListener {
        /**
         * @param v       被点击的TextView
         * @param message setMessage设置的内容
         */
        void onClickSpan(View v, String message);
    }
}

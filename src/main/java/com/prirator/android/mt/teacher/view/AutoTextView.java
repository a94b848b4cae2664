/*
 * Keeps the caller's raw text in mText and displays a copy with explicit newlines inserted
 * wherever the next character would overflow the content width. setMText reflows at once when the
 * width is known; otherwise onSizeChanged reflows the stored text once the view gets a new width.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 中英文混排时按字符自动换行的TextView。
 * 系统TextView遇到英文单词或数字会整词换行，行尾留下大块空白；setMText按可用宽度逐字测量，
 * 在行满处插入换行，使每一行都排满。
 */
public class AutoTextView extends TextView {

    private String mText = "";

    public AutoTextView(Context context) {
        super(context);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置要显示的文字；宽度未知时先原样显示，布局完成后再按宽度排版
     */
    public void setMText(String text) {
        // Null becomes empty so later length checks cannot fail.
        mText = text == null ? "" : text;
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available > 0) {
            setText(autoSplit(mText, getPaint(), available));
        } else {
            setText(mText);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && mText.length() > 0) {
            final int available = w - getPaddingLeft() - getPaddingRight();
            if (available > 0) {
                // Deferred with post so setText, which can request another layout, runs after the
                // current layout pass instead of inside it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setText(autoSplit(mText, getPaint(), available));
                    }
                });
            }
        }
    }

    private static String autoSplit(String text, TextPaint paint, float width) {
        // Carriage returns are dropped and the limit -1 keeps trailing empty lines, so "a\n\n"
        // still ends with two line breaks.
        String[] rawLines = text.replaceAll("\r", "").split("\n", -1);
        StringBuilder sb = new StringBuilder();
        for (int l = 0; l < rawLines.length; l++) {
            String line = rawLines[l];
            if (paint.measureText(line) <= width) {
                sb.append(line);
            } else {
                float lineWidth = 0;
                for (int i = 0; i < line.length(); i++) {
                    char ch = line.charAt(i);
                    float cw = paint.measureText(String.valueOf(ch));
                    // The lineWidth > 0 check puts at least one character on each line, so a glyph
                    // wider than the whole width never produces an empty line. Example: width 100
                    // and 30-pixel characters give three per line, since a fourth would reach 120.
                    if (lineWidth + cw > width && lineWidth > 0) {
                        sb.append('\n');
                        lineWidth = 0;
                    }
                    sb.append(ch);
                    lineWidth += cw;
                }
            }
            if (l < rawLines.length - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}

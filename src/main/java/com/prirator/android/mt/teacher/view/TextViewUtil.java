/*
 * Measures how wide a TextView's current text is on one line, in pixels, using the view's own
 * paint, and returns 0 for null or empty text.
 */
package com.prirator.android.mt.teacher.view;

import android.text.TextPaint;
import android.widget.TextView;

/**
 * TextView相关的测量工具
 */
public class TextViewUtil {

    private TextViewUtil() {
    }

    /**
     * 按TextView当前的字体与字号测量其文字单行显示所需的宽度（像素）
     */
    public static float getTextWidth(TextView textView) {
        CharSequence text = textView.getText();
        if (text == null || text.length() == 0) {
            return 0;
        }
        TextPaint paint = textView.getPaint();
        return paint.measureText(text, 0, text.length());
    }
}

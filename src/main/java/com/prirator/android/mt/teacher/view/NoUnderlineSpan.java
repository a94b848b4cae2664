/*
 * Extends UnderlineSpan only to override updateDrawState, clearing the paint's underline flag
 * instead of setting it.
 */
package com.prirator.android.mt.teacher.view;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 去掉链接下划线的Span：覆盖在链接文字上时，后加入的本Span把下划线关掉，颜色与点击不受影响。
 */
public class NoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}

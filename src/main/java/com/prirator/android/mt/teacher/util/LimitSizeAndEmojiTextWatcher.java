/*
 * Caps the edit's text at limitSize chars and strips emoji by passing a corrected string and
 * cursor position to OnInputFinishListener, rather than editing the text itself. onTextChanged
 * keeps only as many inserted chars as still fit. afterTextChanged reports the text filtered by
 * EmojiFilter. The fields mouse, start and isEmoji carry the cursor target from one callback to
 * the next.
 */
package com.prirator.android.mt.teacher.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

public class LimitSizeAndEmojiTextWatcher implements TextWatcher {

    //控制edittext光标
    private int mouse = 0;
    /**
     * Index of the first flagged char, kept so a later pass with no flagged chars can put the
     * selection back there.
     */
    private int start = 0;
    private int limitSize;
    private OnInputFinishListener listener;
    private boolean isEmoji = false;

    public LimitSizeAndEmojiTextWatcher(int limitSize, OnInputFinishListener listener) {
        this.limitSize = limitSize;
        this.listener = listener;
    }

    /**
     * Counts the non-empty pieces from split(""), so this equals the char count whether or not
     * split("") yields a leading empty string; a surrogate-pair emoji counts as two.
     */
    private int getStrLength(String str) {
        int length = 0;
        String[] strs = str.split("");
        for (int i = 0; i < strs.length; i++) {
            if (!strs[i].isEmpty()) {
                length++;
            }
        }
        return length;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String str = s.toString();
        int strLengh = getStrLength(str);

        // Example: limitSize 5, text "abc", paste "xyz" at 3 gives 6 chars; qianbu plus houbu is
        // 3, so x and y fit (4, 5) and z is dropped, yielding "abcxy" with mouse 5.
        if (strLengh > limitSize) {

            // mouse starts at the insertion point and moves once per kept char, so it ends just
            // after the last kept one.
            mouse = start;

            String addStr = str.substring(start, start + count);
            String qianbu = str.substring(0, start);
            String houbu = str.substring(start + count, str.length());
            String replaceStr = qianbu + houbu;
            int spLength = getStrLength(replaceStr);

            String[] substr = addStr.split("");

            String finalStr = qianbu;
            for (int i = 0; i < substr.length; i++) {
                if (!substr[i].isEmpty()) {
                    spLength++;
                    if (spLength <= limitSize) {
                        finalStr = finalStr + substr[i];
                        mouse++;
                    } else {
                        spLength--;
                    }
                }
            }
            finalStr = finalStr + houbu;
            listener.onInputFinish(mouse, finalStr);
        } else {
            // Within the limit the target is reset so a stale value does not carry into the next
            // trim.
            if (mouse != 0) {
                mouse = 0;
            }
        }

        listener.onCheckIfNull();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the first flagged char matters: its index becomes the cursor target and the whole
        // filtered string goes to onInputFinish.
        if (s.length() > 0) {
            for (int i = 0; i < s.length(); i++) {
                char input = s.charAt(i);
                if (EmojiFilter.isEmojiCharacter(input)) {
                    start = i;
                    mouse = i;
                    isEmoji = true;
                    listener.onInputFinish(mouse, EmojiFilter.filterEmoji(s.toString()));
                    return;
                }
            }
            // No flagged chars this pass; if the previous pass found one, restore the selection to
            // its index.
            if (isEmoji) {
                Selection.setSelection(s, start);
                isEmoji = false;
            }
        } else {
            listener.onInputNull();
        }

    }


    public interface OnInputFinishListener {
        public void onInputFinish(int mouse, String str);

        public void onCheckIfNull();

        public void onInputNull();
    }
}

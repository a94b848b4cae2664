/*
 * Removes emoji-range characters from an EditText after every change, whether typed or pasted.
 * afterTextChanged walks the text by code point and deletes each one that isEmoji matches, then
 * moves the cursor to the end if anything was removed.
 */
package com.prirator.android.mt.teacher.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 过滤表情符号的输入监听：输入（或粘贴）的emoji等补充平面字符和常见符号区字符被删除，
 * 因为服务端不能保存这些字符。
 */
public class EmojiTextWatcher implements TextWatcher {

    private final EditText mEditText;

    /**
     * Guards against re-entry: each delete fires afterTextChanged again on the same Editable, and
     * that nested call returns at once while this flag is set.
     */
    private boolean mFiltering = false;

    public EmojiTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFiltering) {
            return;
        }
        mFiltering = true;
        boolean removed = false;
        int i = 0;
        while (i < s.length()) {
            int codePoint = Character.codePointAt(s, i);
            // A surrogate pair takes two chars, so len keeps deletes and steps aligned to whole
            // code points.
            int len = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                // After a delete, i stays where it is because the next code point has shifted into
                // position i.
                s.delete(i, i + len);
                removed = true;
            } else {
                i += len;
            }
        }
        if (removed) {
            // The cursor goes to the end even when the removed character was in the middle of the
            // text.
            mEditText.setSelection(s.length());
        }
        mFiltering = false;
    }

    static boolean isEmoji(int codePoint) {
        return codePoint > 0xFFFF                                   // 补充平面（绝大多数emoji）
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)     // 杂项符号、装饰符号
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)     // 箭头等符号
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)     // 变体选择符
                || codePoint == 0x200D                              // 零宽连接符
                || codePoint == 0x20E3;                             // 组合用键帽
    }
}

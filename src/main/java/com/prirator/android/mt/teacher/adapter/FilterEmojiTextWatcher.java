/*
 * Strips emoji from an EditText after each edit, then puts the cursor back where the first emoji
 * was found. afterTextChanged records that index, replaces the field's text with EmojiFilter's
 * filtered copy and sets isEmoji; on a later pass with no emoji it moves the selection to that
 * index and clears the flag.
 */
package com.prirator.android.mt.teacher.adapter;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.prirator.android.mt.teacher.util.EmojiFilter;

public class FilterEmojiTextWatcher implements TextWatcher {
    private EditText mInput;
    private int start = 0;
    private boolean isEmoji = false;

    public FilterEmojiTextWatcher(EditText input) {
        mInput = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    @Override
    public void afterTextChanged(Editable s) {
        boolean isFind = false;

        for (int i = 0; i < s.length(); i++) {
            if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                isFind = true;
                this.start = i;
                break;
            }
        }

        // For text ab followed by an emoji at index 2, start is 2, and the next emoji-free pass
        // puts the cursor at 2.
        if (isFind) {
            isEmoji = true;
            if (mInput != null) {
                mInput.setText(EmojiFilter.filterEmoji(s.toString()));
            }
        } else {
            if (isEmoji) {
                Selection.setSelection(s, start);
                isEmoji = false;
            }
        }
    }
}

/*
 * Watches an EditText, removing emoji and turning URLs in its text into clickable URLSpans.
 * beforeTextChanged empties the buffer, and onTextChanged refills it with the full new text and
 * decides whether the length change calls for identification. afterTextChanged then either filters
 * emoji or, when identification was requested, rebuilds the text with spans, enables link movement
 * and restores the cursor. getUrls exposes the URLs found in the last pass.
 */
package com.prirator.android.mt.teacher.adapter;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.EditText;

import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.EmojiFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdentifyUrlTextWatcher implements TextWatcher{
    private EditText editText;
    private String TAG = "Identification";
    /**
     * Start and end offsets of each matched URL in pairs, with index 2i for the start and 2i+1 for
     * the end.
     */
    private int[] mMatchOffset;
    private int beforeTextLength = 0;
    private int onTextLength = 0;
    private boolean identifyUrl = false; //default false to stop identification
    private List<String> urls = new ArrayList<String>();
    private int location = 0;
    private StringBuffer buffer = new StringBuffer();

    private int start = 0;

    public IdentifyUrlTextWatcher(EditText editText){
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean isFind = false;

        for (int i = 0; i < s.length(); i++) {
            if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                isFind = true;
                this.start = i;
                Log.i(TAG, "afterTextChanged>>>find emoji character, start=" + start);
                break;
            }
        }

        // Emoji filtering takes priority: the text is replaced by the filtered copy and the cursor
        // moved to where the first emoji was, and URL identification waits for a later edit.
        if (isFind) {
            if (editText != null) {
                editText.setText(EmojiFilter.filterEmoji(s.toString()));
                Editable etext = editText.getText();
                Selection.setSelection(etext, start);
            }
        } else if (identifyUrl) {
            // The cursor position is taken before the text is replaced, then clamped to the range
            // 0 to the content length before being restored.
            location = editText.getSelectionEnd();
            Log.i(TAG, "afterTextChanged>>>start url identification , location=" + location);
            s.clearSpans(); //移除旧的标记
            urls.clear();
            String content = buffer.toString();
            //match urls
            Pattern pattern = Pattern.compile(APPConfiguration.getUrlRegularExpression(), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(content);
            int count = 0;
            while (matcher.find()) {
                urls.add(matcher.group().trim());
                Log.i(TAG, "afterTextChanged>>> url found, urlString=" + matcher.group().trim());
                count++;
            }
            SpannableString temp = new SpannableString(content);
            mMatchOffset = new int[2 * count];
            int _offset = 0;

            for (int i = 0; i < count; i++) {
                // Searching from the previous match's end maps repeated URLs to successive
                // occurrences: in see a.com and a.com, two matches of a.com get offsets 4 to 9 and
                // 14 to 19.
                mMatchOffset[2 * i] = content.indexOf(urls.get(i), _offset);
                mMatchOffset[2 * i + 1] = mMatchOffset[2 * i] + urls.get(i).length();
                _offset = mMatchOffset[2 * i + 1];

                //使用URLSpan解析器最关键的代码
                temp.setSpan(new URLSpan(urls.get(i)),
                        mMatchOffset[2 * i],
                        mMatchOffset[2 * i + 1],
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            editText.setText(temp);
            //要想使内容生效，必须要调用以下代码
            editText.setMovementMethod(LinkMovementMethod.getInstance());
            if (location > content.length()) {
                location = content.length();
            } else if (location < 0) {
                location = 0;
            }
            Log.d(TAG, "afterTextChanged>>> url identification end, location=" + location);
            Editable etext = editText.getText();
            Selection.setSelection(etext, location);
            identifyUrl = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeTextLength = s.length();
        Log.d(TAG, "beforeTextChanged>>>beforeTextLength=" + beforeTextLength);
        if(buffer.length() > 0){
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextLength = s.length();
        buffer.append(s.toString());
        // Identification is requested only when the text length changed and no request is pending;
        // otherwise the flag is cleared. When afterTextChanged sets the spanned text back at the
        // same length, this branch clears the flag, so that nested pass does not identify again.
        if(onTextLength != beforeTextLength && !identifyUrl){
            identifyUrl = true;
        }else{
            identifyUrl = false;
        }
    }

    public List<String> getUrls(){
        return this.urls;
    }
}

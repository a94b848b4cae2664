/*
 * Handles the paged emoji picker. When the page changes, it stores the page index, highlights the
 * matching indicator and attaches itself as the click listener of that page's grid. A click finds
 * the emotion from the stored page and the clicked position. The delete item strips a trailing
 * emotion code from the input, and any other non-empty item is appended to the EditText.
 */
package com.prirator.android.mt.teacher.biz;

import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.prirator.android.mt.teacher.adapter.ChatEmotionAdapter;
import com.prirator.android.mt.teacher.adapter.ChatEmotionIndicatorsAdapter;
import com.prirator.android.mt.teacher.util.GIFSpannableUtil;

import org.taptwo.android.widget.ViewFlow;

/**
 * 表情Service
 */
public class ChatEmotionService implements ViewFlow.ViewSwitchListener, AdapterView.OnItemClickListener {
    /**
     * Current page; getEmotion pairs it with the clicked grid position, so it must be updated
     * before clicks on a new page.
     */
    private int lastIndex = 0;

    private ChatEmotionIndicatorsAdapter emotionIndicatorsAdapter;
    private ChatEmotionAdapter emotionAdapter;
    private EditText inputText;
    public ChatEmotionService(ChatEmotionIndicatorsAdapter emotionIndicatorsAdapter, ChatEmotionAdapter emotionAdapter,
            EditText inputText) {
        this.emotionIndicatorsAdapter = emotionIndicatorsAdapter;
        this.emotionAdapter = emotionAdapter;
        this.inputText = inputText;
    }

    /**
     * 表情item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatEmotionAdapter.Emotion item = emotionAdapter
                .getEmotion(lastIndex, position);
        if (emotionAdapter.isDelete(item)) {
            String inputValue = getInputValue();
            if (inputValue != null && inputValue.length() > 0) {
                // The regex removes one trailing "/:" followed by lowercase letters, so
                // "hi/:smile" becomes "hi". The rest is rebuilt through buildEmotion so that the
                // remaining codes keep their spans.
                inputText.setText(GIFSpannableUtil.buildEmotion(inputValue.replaceAll("/:[a-z]+$", "")));
                // Puts the cursor back at the end of the text that was just replaced.
                Selection.setSelection(inputText.getText(), inputText.getText().length());
            }
        } else if (!emotionAdapter.isEmpty(item)) {
            appendEmotion(item);
        }
    }

    /**
     * 表情分页事件
     */
    @Override
    public void onSwitched(View viewFlow, int switchIdx) {
        lastIndex = switchIdx;
        emotionIndicatorsAdapter.selectTo(switchIdx);
        emotionIndicatorsAdapter.notifyDataSetChanged();

        // Each newly shown page needs its own grid listener attached here.
        initEmotionGrid(lastIndex);
    }

    public void initEmotionGrid() {
        initEmotionGrid(lastIndex);
    }

    /**
     * The parameter shadows the field, so this overload can wire any page without changing
     * lastIndex.
     */
    public void initEmotionGrid(int lastIndex) {
        emotionAdapter.getGridView(lastIndex).setOnItemClickListener(this);
    }

    private String getInputValue() {
        return inputText.getText().toString();
    }

    private void appendEmotion(ChatEmotionAdapter.Emotion emotion) {
        inputText.getText().append(GIFSpannableUtil.buildEmotion(emotion));
    }
}

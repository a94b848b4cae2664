/*
 * Keeps the chat bar's multi-function and emoji panels mutually exclusive with a two-bit BitSet.
 * Pressing a button flips its own bit and clears the other. If the bit is now set, that button's
 * panel is shown and the soft keyboard is hidden; otherwise reset restores the plain text state.
 * Hiding the keyboard also sets the input type to TYPE_NULL. reset restores the type saved at
 * construction, reopening the keyboard only when the input already holds text.
 */
package com.prirator.android.mt.teacher.biz;

import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

import java.util.BitSet;

/**
 * 聊天Activity操作服务类
 */
public class ChatOpSwitchService {

    /**
     * 多功能按钮索引
     */
    private static final int OP_INDEX_MULTI = 0;
    /**
     * 表情按钮索引
     */
    private static final int OP_INDEX_EMOTION = 1;
    /**
     * 按钮按下状态
     */
    private BitSet state = new BitSet(2);
    /**
     * 文本输入控件
     */
    private TextView input;
    /**
     * 表情容器
     */
    private ViewGroup viewGroupEmotion;
    /**
     * 多功能容器
     */
    private ViewGroup viewGroupMultiMedia;
    /**
     * 多功能按钮
     */
    private ImageView opMultiMedia;
    /**
     * 表情按钮
     */
    private ImageView opEmotion;
    /**
     * Android 输入法管理器
     */
    private InputMethodManager inputMethodManager;
    /**
     * Original input type, restored by reset after hiddenSoftKeyboard has replaced it with
     * TYPE_NULL.
     */
    private int inputType;

    public ChatOpSwitchService(TextView input, ViewGroup viewGroupEmotion,
            ViewGroup viewGroupMultiMedia, ImageView opMultiMedia, ImageView opEmotion,
            InputMethodManager inputMethodManager) {
        this.input = input;
        this.viewGroupEmotion = viewGroupEmotion;
        this.viewGroupMultiMedia = viewGroupMultiMedia;
        this.opMultiMedia = opMultiMedia;
        this.opEmotion = opEmotion;
        this.inputMethodManager = inputMethodManager;
        // Read here, before any hiddenSoftKeyboard call, so the saved value is the field's real
        // type.
        this.inputType = input.getInputType();
    }

    /**
     * 当前是否在文本输入
     */
    public boolean isTextOp() {
        // True only when neither panel bit is set.
        return !state.get(OP_INDEX_MULTI) && !state.get(OP_INDEX_EMOTION);
    }

    /**
     * 多功能键被按下时的操作
     */
    public void opMultiMedia() {
        // This button's bit is flipped and the emotion bit is cleared, since its panel is hidden.
        state.set(OP_INDEX_MULTI, !state.get(OP_INDEX_MULTI));
        state.clear(OP_INDEX_EMOTION);

        // Pressing the multi-function button twice first sets the bit and shows its panel, then
        // clears it and calls reset.
        if (!state.get(OP_INDEX_MULTI)) {
            reset();
        } else {
            toMultiMediaPressed();
            hiddenSoftKeyboard();
        }
    }

    /**
     *表情按钮被按下
     */
    public void opEmotion() {
        // The multi-function bit is cleared too, since its panel is hidden.
        state.set(OP_INDEX_EMOTION, !state.get(OP_INDEX_EMOTION));
        state.clear(OP_INDEX_MULTI);
        if (!state.get(OP_INDEX_EMOTION)) {
            reset();
        } else {
            toEmotionPressed();
            hiddenSoftKeyboard();
        }
    }

    /**
     * 恢复初始状态
     */
    private void reset() {
        viewGroupEmotion.setVisibility(View.GONE);
        viewGroupMultiMedia.setVisibility(View.GONE);
        opMultiMedia.setImageResource(R.drawable.common_bt_more_inputbar_normal);
        opEmotion.setImageResource(R.drawable.common_bt_expression_inputbar_normal);
        input.setInputType(inputType);
        // With empty input the keyboard stays closed after reset.
        if (input.getText().length() > 0) {
            openSoftKeyboard();
        }
    }

    /**
     * 点击多功能按钮，切换为多功能
     */
    private void toMultiMediaPressed() {
        // The emoji icon is set back to normal because opening this panel has cleared the emoji
        // bit.
        opEmotion.setImageResource(R.drawable.common_bt_expression_inputbar_normal);
        opMultiMedia.setImageResource(R.drawable.common_bt_keyboard_inputbar_normal);
        viewGroupMultiMedia.setVisibility(View.VISIBLE);
        viewGroupEmotion.setVisibility(View.GONE);
    }

    /**
     * 点击表情按钮，切换为表情
     */
    private void toEmotionPressed() {
        // The multi-function icon is set back to normal because opening this panel has cleared the
        // multi-function bit.
        opMultiMedia.setImageResource(R.drawable.common_bt_more_inputbar_normal);
        opEmotion.setImageResource(R.drawable.common_bt_keyboard_inputbar_normal);
        viewGroupEmotion.setVisibility(View.VISIBLE);
        viewGroupMultiMedia.setVisibility(View.GONE);
    }

    /**
     * 隐藏软输入键盘
     */
    public void hiddenSoftKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        // TYPE_NULL stays in place until reset puts the saved input type back.
        input.setInputType(InputType.TYPE_NULL);
    }

    /**
     * 打开软输入键盘
     */
    public void openSoftKeyboard() {
        inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_FORCED);
        // Requires the TextView's text to be a Spannable, as an EditText's is; otherwise the cast
        // throws ClassCastException.
        Selection.setSelection((Spannable) input.getText(), input.getText().length());
    }
}

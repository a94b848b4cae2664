/*
 * Builds an editable answer row: an invisible radio icon followed by a text field whose input
 * passes through FilterEmojiTextWatcher. The invisible icon still takes its width, pushing the
 * field right by that much. setEditable and clearInput act on the field after construction.
 */
package com.prirator.android.mt.teacher.view.question;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.FilterEmojiTextWatcher;
import com.prirator.android.mt.teacher.util.ActivityUtil;

public class CustomOption extends LinearLayout {

    private EditText mEditOption;

    public CustomOption(Context context) {
        super(context);
        init(context);
    }

    public CustomOption(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public CustomOption(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int _8dp = (int) ActivityUtil.dip2px(context, 8);
        // Four times the 8 value, used as the field's minimum height.
        int _32dp = _8dp * 4;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER_HORIZONTAL);
        lp.leftMargin = _8dp;
        lp.bottomMargin = _8dp;
        // These params stay on the row, giving it the 8 value as left and bottom margin when a
        // parent adds it without params of its own.
        setLayoutParams(lp);

        ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.messages_radiobt_normal);
        // INVISIBLE rather than GONE keeps the icon's width in the layout.
        iv.setVisibility(INVISIBLE);
        LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(iv, lpIv);

        mEditOption = new EditText(context);
        LinearLayout.LayoutParams lpEt = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mEditOption.setPadding(_8dp, 0, 0, 0);
        mEditOption.setMinHeight(_32dp);
        mEditOption.setTextColor(context.getResources().getColor(R.color.group_black));
        mEditOption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mEditOption.setHint("请输入");
        mEditOption.setBackgroundResource(R.drawable.assignment_inputbox);
        mEditOption.addTextChangedListener(new FilterEmojiTextWatcher(mEditOption));

        addView(mEditOption, lpEt);
    }

    /**
     * Focusable, enabled and focusable-in-touch-mode change together; the hint colour is set to
     * app_gray_txt whether editing is turned on or off.
     */
    public void setEditable(boolean bool){
        if (mEditOption != null) {
            //使EditText失去焦点输入内容
            mEditOption.setFocusable(bool);
            mEditOption.setEnabled(bool);
            mEditOption.setFocusableInTouchMode(bool);
            mEditOption.setHintTextColor(getResources().getColor(R.color.app_gray_txt));
        }
    }

    public void clearInput(){
        if (mEditOption != null) {
            mEditOption.setText("");
        }
    }

}

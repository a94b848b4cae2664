/*
 * Renders an open-answer question: an inflated layout holding the question title and a text input
 * filtered by FilterEmojiTextWatcher. setTitle writes the numbered title, and setEditable switches
 * the input between editable and read-only.
 */
package com.prirator.android.mt.teacher.view.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.FilterEmojiTextWatcher;
import com.prirator.android.mt.teacher.util.ActivityUtil;

public class QuizAnswerView extends LinearLayout {
    private TextView mQuiz;
    private EditText mInput;

    private LayoutInflater inflater;

    public QuizAnswerView(Context context) {
        super(context);
        // inflater must be set before init, which inflates through it; swapping these two lines
        // would throw a NullPointerException.
        inflater = LayoutInflater.from(context);
        init(context);
    }

    public QuizAnswerView(Context context, AttributeSet attrs){
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        init(context);
    }

    public QuizAnswerView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        init(context);
    }

    private void init(Context context) {
        int _8dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 8);
        int _16dp = _8dp * 2;
        int _24dp = _8dp * 3;
        int _32dp = _16dp * 2;
        int _44dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 44);

        // Inflated with a null parent, then added with MATCH_PARENT width and the 16 value as
        // bottom margin.
        View view = inflater.inflate(R.layout.item_questionnaire_quiz_container, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = _16dp;
        // Makes the inflated root focusable, in touch mode as well.
        view.setFocusableInTouchMode(true);
        view.setFocusable(true);

        mQuiz = (TextView) view.findViewById(R.id.notice_questionnaire_question);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.notice_questionnaire_container);
        mInput = (EditText) view.findViewById(R.id.et_questionnaire_input);
        mInput.addTextChangedListener(new FilterEmojiTextWatcher(mInput));

        addView(view, lp);
    }

    public void setEditable(boolean bool){
        if (mInput != null) {
            //使EditText失去焦点输入内容
            mInput.setFocusable(bool);
            mInput.setEnabled(bool);
            // The three flags change together, so a read-only field can neither gain focus nor
            // accept input.
            mInput.setFocusableInTouchMode(bool);
        }
    }

    public void setTitle(String index, String title){
        if (mQuiz != null) {
        	// With index "3" and title "Comments" the text reads 3.Comments.
        	String temp = index+"."+title;
            mQuiz.setText(temp);
        }
    }

}

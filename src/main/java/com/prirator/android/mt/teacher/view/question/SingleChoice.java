/*
 * Builds the view for one single-choice question. init inflates a layout that holds a question
 * text and an options container, setTitle fills in the text, and each addOption call adds one
 * check box to that container. Every added box is also kept in mOptions, so when the question is
 * editable a click on a normal option can uncheck all boxes before it checks the clicked one.
 * Options should be added in display order, because position and optionSize decide which boxes get
 * a divider line.
 */
package com.prirator.android.mt.teacher.view.question;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.Option;
import com.prirator.android.mt.teacher.model.OptionType;
import com.prirator.android.mt.teacher.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选题布局
 */
public class SingleChoice extends LinearLayout {

    /**
     * Receives the option boxes in the order addOption is called.
     */
    private LinearLayout choicesContainer;
    private TextView mQuiz;
    /**
     * Read only by the normal-option click handler, which skips the hide-and-clear step while this
     * is null.
     */
    private CustomOption customOption;
    /**
     * Holds both normal and custom boxes, so the uncheck loop in the click handler reaches every
     * option shown.
     */
    private List<CustomCheckBox> mOptions = new ArrayList<>();

    public SingleChoice(Context context) {
        super(context);
        init(context);
    }

    public SingleChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleChoice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化布局
     */
    private void init(Context context) {
        // Converts 8dp to pixels once and derives the larger spacings as multiples, so all margins
        // stay in step on any screen density.
        int _8dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 8);
        int _16dp = _8dp * 2;
        int _24dp = _8dp * 3;
        // The layout is inflated with no parent, so the root's own layout params are not applied;
        // lp, passed to addView below, sets full width and a 16dp bottom margin instead.
        View view = LayoutInflater.from(context).inflate(R.layout.item_questionnaire_choice, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = _16dp;
        setFocusableInTouchMode(true);
        setFocusable(true);
        mQuiz = (TextView) view.findViewById(R.id.notice_questionnaire_question);
        LinearLayout.LayoutParams qzLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qzLp.bottomMargin = _8dp;
        mQuiz.setLayoutParams(qzLp);
        choicesContainer = (LinearLayout) view.findViewById(R.id.ll_questionnaire_choices_container);
        addView(view, lp);
    }

    /**
     * 设置标题
     */
    public void setTitle(String index, String title) {
        if(mQuiz != null) {
            // For example, index "3" and title "Age" give "3.Age（单选）", where the suffix marks the
            // question as single choice.
            String question = index + "." + title +"（单选）";
            mQuiz.setText(question);
        }
    }

    /**
     * 添加选项
     */
    public void addOption(final Context ctx, final Option option, final int position, final int optionSize, @Nullable View.OnClickListener onImageClickListener, boolean editable) {
        final CustomCheckBox box = new CustomCheckBox(ctx, true);
        // The option type is matched by its string value. A type that matches neither branch still
        // reaches the divider step, but its box is never added to mOptions or to the container.
        if (option.getOptionType().equals(OptionType.NORMAL.value())) {
            box.setContent(option.getOptionContent());
            mOptions.add(box);
            if (editable) {
                box.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing every box before checking the clicked one keeps at most one
                        // option checked.
                        for (CustomCheckBox ccb : mOptions) { // 单选
                            ccb.setChecked(false);
                        }
                        box.setChecked(true);
                        // Picking a normal option hides the custom-answer view and empties its
                        // input.
                        if(customOption != null) {
                            customOption.setVisibility(View.GONE);
                            customOption.clearInput();
                        }
                    }
                });
            }

            // A describing image is attached only when the option has a non-empty file id.
            if (option.getOptionFileId() != null && !option.getOptionFileId().isEmpty()) {
                box.addDescribeImage(ctx, option.getOptionFileId(), onImageClickListener, option.getWidth(), option.getHeight());
            }

            choicesContainer.addView(box);
        } else if (option.getOptionType().equals(OptionType.CUSTOM.value())) {
            // Custom options use their own text, or fall back to "其他" when the text is null or
            // empty. They get no click listener here.
            if (option.getOptionContent() != null &&
                    !option.getOptionContent().isEmpty()) {
                box.setContent(option.getOptionContent());
            } else {
                box.setContent("其他");
            }
            mOptions.add(box);
            choicesContainer.addView(box);

        }

        // For example, with optionSize 4, positions 0 to 2 get a divider and position 3 does not.
        if (position < optionSize - 1) {
            box.addDividerLine(true);
        } else {
            box.addDividerLine(false);
        }
    }


}

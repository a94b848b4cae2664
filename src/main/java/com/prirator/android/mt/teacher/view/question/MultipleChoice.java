/*
 * Renders one multiple-choice question: a title marked as multi-select above a container of
 * CustomCheckBox rows, one added per addOption call. Rows use checkbox icons. Normal options can
 * carry an image and toggle on click when editable, while custom options only show a label.
 * Callers pass each option's position and the total count, which decide where divider lines
 * appear.
 */
package com.prirator.android.mt.teacher.view.question;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.Option;
import com.prirator.android.mt.teacher.model.OptionType;
import com.prirator.android.mt.teacher.util.ActivityUtil;

public class MultipleChoice extends LinearLayout {
    private TextView mQuiz;
    private LinearLayout choicesContainer;

    private CustomOption customOption;

    public MultipleChoice(Context context) {
        super(context);
        init(context);
    }

    public MultipleChoice(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public MultipleChoice(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int _8dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 8);
        // Derived by multiplying the 8 value rather than calling dip2px again.
        int _16dp = _8dp * 2;
        int _24dp = _8dp * 3;

        // Inflated with a null parent, then added with MATCH_PARENT width and the 16 value as
        // bottom margin.
        View view = LayoutInflater.from(context).inflate(R.layout.item_questionnaire_choice, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = _16dp;
        // Lets this container itself take focus, in touch mode as well.
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);

        mQuiz = (TextView) view.findViewById(R.id.notice_questionnaire_question);

        LinearLayout.LayoutParams qzLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        qzLp.bottomMargin = _8dp;
        mQuiz.setLayoutParams(qzLp);

        choicesContainer = (LinearLayout) view.findViewById(R.id.ll_questionnaire_choices_container);
        addView(view, lp);
    }

    public void addOption(Context ctx, final Option option, final int position, final int optionSize, @Nullable OnClickListener onImageClickListener, boolean editable){
        // false selects checkbox-style icons rather than radio ones.
        final CustomCheckBox box = new CustomCheckBox(ctx, false);
        // getOptionType must not be null; a type matching neither NORMAL nor CUSTOM adds no row,
        // though the divider setting below still runs on the unattached box.
        if(option.getOptionType().equals(OptionType.NORMAL.value())){
            box.setContent(option.getOptionContent());
            if(editable){
                // Each click toggles the box between checked and unchecked.
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        box.setChecked(!box.isChecked());
                        // When a custom input row is set, toggling a normal option hides it and
                        // clears its text.
                        if(customOption != null){
                            customOption.setVisibility(View.GONE);
                            customOption.clearInput();
                        }
                    }
                });
            }
            // Checking for null and empty here meets addDescribeImage's need for a non-null id.
            if(option.getOptionFileId() != null && !option.getOptionFileId().isEmpty()){
                box.addDescribeImage(ctx, option.getOptionFileId(), onImageClickListener, option.getWidth(), option.getHeight());
            }
            choicesContainer.addView(box);
        } else if(option.getOptionType().equals(OptionType.CUSTOM.value())){

            // A custom option with null or empty content is labelled 其他; custom rows get no click
            // listener here, so they cannot be toggled.
            if(option.getOptionContent() != null && ! option.getOptionContent().isEmpty()){
                box.setContent(option.getOptionContent());
            }else{
                box.setContent("其他");
            }
            choicesContainer.addView(box);
        }

        // Every row but the last gets a divider: with optionSize 3, positions 0 and 1 show the
        // line and position 2 hides it.
        if(position < optionSize-1){
            box.addDividerLine(true);
        }else{
            box.addDividerLine(false);
        }
    }

    public void setTitle(String index, String content){
        // For index "2" and content "Pick days" the title reads 2.Pick days（多选）.
        String title = index + "." + content + "（多选）";
        mQuiz.setText(title);
    }
}

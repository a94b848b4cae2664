/*
 * Lists a question's answer options as single-line text rows. Each row is labelled "选项" plus a
 * Chinese ordinal and, when present, the option's content. The row at selectedPosition is coloured
 * green and every other row dark grey. Rows are plain TextViews built in code, 48dp tall with 15dp
 * side padding and a white background. The selection is fixed when the adapter is built; nothing
 * here changes it later.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.QuestionAnswer;
import com.prirator.android.mt.teacher.util.ActivityUtil;

import org.apache.commons.lang.StringUtils;

import java.util.List;

/**
 * 答案详情：选项选择列表，当前选项高亮
 */
public class OptionChooseAdapter extends BaseAdapter {

    /**
     * There are ordinals for the first 21 options, indexes 0 to 20; later positions fall back to
     * Arabic numerals.
     */
    private static final String[] CHOICE_NOS = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十", "二十一"};

    private Context mContext;
    private List<QuestionAnswer.Answer> answers;
    /** 当前选中的选项 */
    private int selectedPosition;

    public OptionChooseAdapter(Context context, List<QuestionAnswer.Answer> answers, int selectedPosition) {
        this.mContext = context;
        this.answers = answers;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvOption;
        // The instanceof test covers both a null convertView and a recycled view that is not a
        // TextView; in either case a new row is built.
        if (convertView instanceof TextView) {
            tvOption = (TextView) convertView;
        } else {
            tvOption = new TextView(mContext);
            tvOption.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) ActivityUtil.dip2px(mContext, 48)));
            tvOption.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) ActivityUtil.dip2px(mContext, 15);
            tvOption.setPadding(padding, 0, padding, 0);
            tvOption.setSingleLine(true);
            tvOption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tvOption.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }
        StringBuilder text = new StringBuilder("选项");
        // For example, position 2 gives "选项三", while position 21 is past the table and gives
        // "选项22".
        if (position < CHOICE_NOS.length) {
            text.append(CHOICE_NOS[position]);
        } else {
            text.append(position + 1);
        }
        String content = answers.get(position).getAnswerContent();
        // Null or empty content leaves only the label, such as "选项一", without the "：" separator.
        if (StringUtils.isNotEmpty(content)) {
            text.append("：").append(content);
        }
        tvOption.setText(text.toString());
        // The colour is set on every bind, not only at creation, so a recycled row that was
        // highlighted turns back to grey.
        tvOption.setTextColor(ContextCompat.getColor(mContext,
                position == selectedPosition ? R.color.app_green_txt : R.color.text_333333));
        return tvOption;
    }
}

/*
 * Shows the answer statistics for one question. The view inflates a layout with a title and a row
 * container; setQuesTitle fills the title, and each call to addChioceStatistic or
 * addFillQuesStatistic adds one row from the same item layout. Choice rows show a label, a chosen
 * count, a bar measured against the receiver count, and an optional image that opens
 * DownloadImgActivity. Fill-in rows hide those parts and show only an answer total. A click on a
 * row sends its data to the given AnswerChoiceClickListener, so the caller decides what happens
 * next.
 */
package com.prirator.android.mt.teacher.view.questionnaire;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.DownloadImgActivity;
import com.prirator.android.mt.teacher.biz.NoticeOverviewBiz;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.QuestionAnswer;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览回执问题
 */
public class QuesStatisticView extends LinearLayout {

    /**
     * Field initializers run before the rest of any constructor body, so these pixel sizes are
     * ready when the constructors set margins.
     */
    private int _15dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 15);
    private int _12dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 12);
    private int _8dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 8);

    private TextView quesTitle;
    private LinearLayout statisticContainer;
    private TextView answerCount;

    public QuesStatisticView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only this constructor sets vertical orientation and the view's own margins. The one-argument
     * constructor keeps LinearLayout's defaults.
     */
    public QuesStatisticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = _15dp;
        lp.rightMargin = _15dp;
        lp.bottomMargin = _12dp;
        this.setLayoutParams(lp);
        init(context);
    }

    private void init(Context context) {
        // Inflated with no parent, so viewLp supplies full width and 15dp side margins when the
        // view is added.
        View view = LayoutInflater.from(context).inflate(R.layout.view_ques_answers_statistic, null);
        LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewLp.rightMargin = _15dp;
        viewLp.leftMargin = _15dp;
        quesTitle = (TextView) view.findViewById(R.id.view_tv_ques_title);
        statisticContainer = (LinearLayout) view.findViewById(R.id.view_answer_statistic_container);
        addView(view, viewLp);
    }

    /**
     * 添加选择题统计
     */
    public void addChioceStatistic(final Context context, final List<QuestionAnswer.Answer> answers,
                                   final QuestionAnswer.Answer answer, int receiverCount, final int itemCount,
                                   final int position, final NoticeOverviewBiz.AnswerChoiceClickListener listener) {
        // A null answer adds no row at all.
        if(answer != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_answer_statistic, null);
            // position indexes this label list, so choice rows support positions 0 to 20. For
            // example, position 2 gives the label "选项三".
            String choiceNos[] = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十", "二十一"};
            final TextView tvChoiceTitle = (TextView) view.findViewById(R.id.tv_choice_title);
            final TextView tvReplyCount = (TextView) view.findViewById(R.id.tv_reply_count);
            final TextView tvChooseCount = (TextView) view.findViewById(R.id.tv_choose_count);
            final ImageView choiceImage = (ImageView) view.findViewById(R.id.choice_image);
            ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.pb_choose_count);
            View line = view.findViewById(R.id.view_divider);
            tvChoiceTitle.setVisibility(View.VISIBLE);
            tvReplyCount.setVisibility(View.GONE);
            tvChooseCount.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            String choiceStr = "";
            // Answer type 1 shows the answer text and type 2 shows the localized "other" string.
            // Any other type leaves the title empty.
            if (answer.getAnswerType() == 1) {
                choiceStr = "选项" + choiceNos[position] + ":" + answer.getAnswerContent();
            } else if (answer.getAnswerType() == 2) {
                choiceStr = "选项" + choiceNos[position] + ":" + context.getString(R.string.notice_choice_other);
            }
            tvChoiceTitle.setText(choiceStr);
            tvReplyCount.setVisibility(View.GONE);

            // A zero count and a non-zero count both go through the same format string and the
            // same colour.
            if (answer.getAnswerCount() == 0) {
                tvChooseCount.setTextColor(ContextCompat.getColor(context, R.color.notice_check));
                tvChooseCount.setText(context.getString(R.string.notice_ques_choose_count, 0));
            } else {
                tvChooseCount.setTextColor(ContextCompat.getColor(context, R.color.notice_check));
                tvChooseCount.setText(context.getString(R.string.notice_ques_choose_count, answer.getAnswerCount()));
            }

            // The image is shown only for a non-empty file id. Its URL is the download base, then
            // "/", then the id.
            if(answer.getAnswerFileId() == null || answer.getAnswerFileId().length() == 0) {
                choiceImage.setVisibility(View.GONE);
            } else {
                choiceImage.setVisibility(View.VISIBLE);
                String imageUrl = APPConfiguration.getDownloadImgURL() + "/" + answer.getAnswerFileId();
                ImgLoaderUtil.display(imageUrl, choiceImage, false, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
            }

            // The listener is attached even when the image is GONE, but a GONE view gets no
            // clicks. A click sends the single file id both as the first id and as the only list
            // entry.
            choiceImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> fileIds = new ArrayList<>();
                    fileIds.add(answer.getAnswerFileId());
                    Intent it = new Intent();
                    Bundle bd = new Bundle();
                    bd.putString("firstFileId", answer.getAnswerFileId());
                    bd.putStringArrayList("fileIds", fileIds);
                    it.putExtras(bd);
                    it.setClass(context, DownloadImgActivity.class);
                    context.startActivity(it);
                }
            });

            // The cast to double avoids integer division, which would give 0 for any count below
            // receiverCount. For example, 3 of 8 receivers gives 0.375 × 100 = 37.5, which is
            // truncated to 37.
            mProgressBar.setProgress((int) (((double) answer.getAnswerCount() / receiverCount) * 100));
            // Dividers go only between rows. For example, with itemCount 4, positions 0 to 2 show
            // a line and position 3 does not.
            if(position < itemCount - 1) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
            statisticContainer.addView(view);

            // A row click passes the whole answers list together with this answer and its
            // position.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChoiceSelected(answers, answer, position);
                }
            });
        }

    }

    /**
     * Adds the single summary row for a fill-in question. It shows the statistic title and the
     * answer total, and hides the choice container, chosen count, image, bar and divider. A click
     * passes only the question id.
     */
    public void addFillQuesStatistic(final Context context, int answerCount, final String questionId, final NoticeOverviewBiz.AnswerChoiceClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_answer_statistic, null);
        final TextView tvChoiceTitle = (TextView) view.findViewById(R.id.tv_choice_title);
        final TextView tvReplyCount = (TextView) view.findViewById(R.id.tv_reply_count);
        final TextView tvChooseCount = (TextView) view.findViewById(R.id.tv_choose_count);
        final ImageView choiceImage = (ImageView) view.findViewById(R.id.choice_image);
        RelativeLayout rlContainer = (RelativeLayout) view.findViewById(R.id.rl_choose_statistic_container);
        ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.pb_choose_count);
        View line = view.findViewById(R.id.view_divider);
        tvChoiceTitle.setText(context.getString(R.string.notice_ques_answer_statistic));
        tvReplyCount.setText(context.getString(R.string.notice_ques_answer_count, answerCount));
        tvChoiceTitle.setVisibility(View.VISIBLE);
        tvReplyCount.setVisibility(View.VISIBLE);
        rlContainer.setVisibility(View.GONE);
        tvChooseCount.setVisibility(View.GONE);
        choiceImage.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        statisticContainer.addView(view);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFillQuesSelected(questionId);
            }
        });

    }

    /**
     * 设置问题的标题
     */
    public void setQuesTitle(String title) {
        // If the title is null, the existing text stays unchanged.
        if(quesTitle != null && title != null) {
            quesTitle.setText(title);
        }
    }

}
